/*
 * Holds one parsed log entry and, for a multi-line message, its child entries. A child made with
 * the copy constructor and attached by addChild answers num, time, elapsed time, logger, calling
 * class, calling method, thread and thrown record from its parent. Its level and message record
 * stay its own. Message and thrown records are created on first request, and the child list stays
 * null until the first addChild.
 */
package com.ibm.cic.common.logging.parser;

import java.util.ArrayList;
import java.util.List;

public class EntryRecord {

    private int num;

    private long time;

    private String elapsedTime;

    private int level;

    private String logger;

    private String callingClass;

    private String callingMethod;

    private String thread;

    private MessageRecord message;

    private ThrownRecord thrown;

    private List children;

    private EntryRecord parent;

    public EntryRecord(int num, long time, int level, String elapsedTime, String threadName) {
        this.num = num;
        this.time = time;
        this.level = level;
        this.elapsedTime = elapsedTime;
        this.thread = threadName;
    }

    /**
     * Copies only number, time, level, elapsed time and thread, read through the getters, so a
     * source that is itself a child passes on its parent's values; the new record has no parent
     * until addChild sets one.
     */
    public EntryRecord(EntryRecord theRecord) {
        this.num = theRecord.getNum();
        this.time = theRecord.getTime();
        this.level = theRecord.getLevel();
        this.elapsedTime = theRecord.getElapsedTime();
        this.thread = theRecord.getThread();
    }

    private String uid;

    /**
     * The id of the entry's message, or null when it has none.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Once a parent is set, this and the other delegating getters ignore the record's own field,
     * so for example setNum on a child has no visible effect.
     */
    public int getNum() {
        if (parent != null)
            return parent.getNum();
        return num;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        if (parent != null)
            return parent.getTime();
        return time;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getElapsedTime() {
        if (parent != null)
            return parent.getElapsedTime();
        return elapsedTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Not delegated: a child keeps the level taken from its own message line.
     */
    public int getLevel() {
        return level;
    }

    public void setLogger(String logger) {
        this.logger = logger;
    }

    public String getLogger() {
        if (parent != null)
            return parent.getLogger();
        return logger;
    }

    public void setCallingClass(String clazz) {
        this.callingClass = clazz;
    }

    public String getCallingClass() {
        if (parent != null)
            return parent.getCallingClass();
        return callingClass;
    }

    public void setCallingMethod(String method) {
        this.callingMethod = method;
    }

    public String getCallingMethod() {
        if (parent != null)
            return parent.getCallingMethod();
        return callingMethod;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getThread() {
        if (parent != null)
            return parent.getThread();
        return thread;
    }

    public void setMessageRecord(MessageRecord msg) {
        this.message = msg;
    }

    /**
     * Not delegated, and created on first call, so each child holds its own message text.
     */
    public MessageRecord getMessageRecord() {
        if (message == null)
            message = new MessageRecord();
        return message;
    }

    public void setThrownRecord(ThrownRecord thrown) {
        this.thrown = thrown;
    }

    /**
     * Delegated, so every child shares its parent's thrown record and stacks.
     */
    public ThrownRecord getThrownRecord() {
        if (parent != null)
            return parent.getThrownRecord();
        if (thrown == null)
            thrown = new ThrownRecord();
        return thrown;
    }

    /**
     * Sets the back link that makes the child's delegating getters read from this record.
     */
    public void addChild(EntryRecord entry) {
        if (children == null)
            children = new ArrayList();
        children.add(entry);
        entry.setParent(this);
    }

    /**
     * Null until the first child is added.
     */
    public List getChildren() {
        return children;
    }

    public void setParent(EntryRecord parent) {
        this.parent = parent;
    }

    public EntryRecord getParent() {
        return parent;
    }

}
