package com.ibm.cic.dev.p2.generator;

/**
 * 
 * Models the input to a generation process. Clients of the generator need to implement this
 * interface.
 * 
 * 
 */
public interface IGeneratorTrigger {
    
    /**
     * Triggered on feature id and version
     */
    public final static byte TRIGGER_FEATURE = 1;
    
    /**
     * Triggered on p2 installable unit id and version
     */
    public final static byte TRIGGER_P2 = 2;
    
    /**
     * Triggered on plugin id and version
     */
    public final static byte TRIGGER_BUNDLE = 3;
    
    /**
     * @return Returns the id of this trigger. {@link #getType()} determines how to 
     * interpret this value.
     */
    public String getId();
    
    /**
     * @return Returns the version of this trigger, or <code>null</code> if any version is acceptable. {@link #getType()} determines how to 
     * interpret this value.
     */
    public String getVersion();
    
    /**
     * @return Returns the type of trigger. One of {@link #TRIGGER_BUNDLE},  {@link #TRIGGER_FEATURE} or {@link #TRIGGER_P2}
     */
    public byte getType();
}
