package com.ibm.cic.common.xml.core;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.internal.Messages;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class with utility methods for file operations 
 *
 */
public class FileUtility {
	
	/**
	 * Copies the contents of the input stream into the output stream.  
	 * Passes updates of the progress to the input monitor.  
	 * <p>
	 * Note: this method will close the input and output streams
	 * in a finally block.  
	 * @param in the input
	 * @param out the out
	 * @param expected the expected number of bytes in the input stream
	 * (optional)
	 * @param monitor progress monitor which will be updated 
	 * @param label label shown in the progress messages
	 * @throws IOException if a problem occurs
	 */
	public static void copyStream(InputStream in, OutputStream out, int expected, 
			IProgressMonitor monitor, String label) throws IOException
	{
		try
		{
			// expected is the total work. When it is zero or negative, the worked amounts have no
			// meaningful total.
			monitor.beginTask(Messages.FileUtility_taskCopy, expected);
			monitor.subTask(Messages.bind(Messages.FileUtility_copyMsg, label));
			
			// read in chunks of at most 100K
			byte [] buffer=null;
			// Small known sizes get an exact buffer: expected 2048 allocates 2048 bytes. Unknown
			// sizes and sizes of 100K or more use 102400 bytes.
			if (expected < 100*1024 && expected > 0)
			{
				buffer =  new byte[expected];
			}
			else
			{
				buffer =  new byte[100*1024];
			}
			
			int read=in.read(buffer);
			int total=0;
			// On cancellation the loop stops without an error. The output then holds only part of
			// the data, and both streams are still closed.
			while (read > -1 && !monitor.isCanceled())
			{
				monitor.worked(read);
				total+=read;
				if (expected > 0)
				{
					// Example: 51200 bytes read of 102400 expected gives 50.
					float percent =  (float)total/(float) expected;
					percent*=100f;
					int progress=Math.round(percent);
					monitor.subTask(formatUpdateMsg(label, progress, expected));
				}
				out.write(buffer,0,read);
				read=in.read(buffer);
			}
		}
		finally
		{
			monitor.done();
			FileUtil.close(in);
			FileUtil.close(out);
		}
	}

	private static String formatUpdateMsg(String label, int percent,
			int total) 
	
	{
		// Example: 102400 becomes 1024 before it is put into the message.
		total = (int)Math.round((double)total / (double)100);
		return Messages.bind(Messages.FileUtility_copyProgress, new Object[]{label, Integer.valueOf(percent), Integer.valueOf(total)});
	}

	/**
	 * Copies the contents of the input stream into the output stream.  
	 * The streams are not closed.
	 * @param in the input
	 * @param out the out
	 * @throws IOException if a problem occurs
	 */
	public static void copyStream(InputStream in, OutputStream out)
	throws IOException
	{
		
		// Uses a 1 KB buffer. Both streams stay open; the caller owns them.
		byte [] buffer=new byte[1024];
		int read=in.read(buffer);
		
		while (read > -1)
		{
			out.write(buffer,0,read);
			read=in.read(buffer);
		}
	}
	
	/**
     * Get the extension of the input file, as a string
     */
    public static final String getExt (File f)
    {
    	String name = f.getName();
    	// Using idx > 0 means a name that only starts with a dot, like ".project", has no
    	// extension. The result keeps the dot: "a.tar.gz" gives ".gz".
    	int idx = name.lastIndexOf('.');
    	if (idx > 0) {
    		return name.substring(idx);
    	}
    	return ""; //$NON-NLS-1$
    }
    
    /**
     * Convenience method for getting the contents of the input file as bytes
     *  
     * @param f a (hopefully readable) file
     * @return the array of bytes that compose the file 
     * @throws Exception if the file cannot be read
     * @see FileUtility#copyStream(InputStream, OutputStream)
     */
    public static byte [] getFileBytes (File f) throws Exception
    {
    	FileInputStream fin=null;
    	ByteArrayOutputStream bout=null;
    	BufferedInputStream bin=null;
    	try
    	{
    		fin=new FileInputStream(f);
    		bin = new BufferedInputStream(fin);
    		bout = new ByteArrayOutputStream();
    		// Reads to the end of the file. The whole content is held in memory.
    		copyStream (bin, bout); 
    		return bout.toByteArray();
    	}
    	finally
    	{
    		FileUtil.close(bin);
    		FileUtil.close(fin);
    		FileUtil.close(bout);
    	}    	
    }
}
