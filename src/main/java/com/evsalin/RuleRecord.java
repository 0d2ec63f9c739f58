package com.evsalin;

/**
 * One rule read by RecordParser from a line of "@@"-separated fields.
 */
public class RuleRecord {
    public String key;
    public String pattern;
    public String replacement;
    /**
     * type and priority are 0 when their field isn't a number.
     */
    public int type;
    public String source;
    public String target;
    public String extra;
    public int priority;
    public boolean enabled;
}
