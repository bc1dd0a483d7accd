/*
 * Base for a labelled choice whose value has type T; toString returns the label, and execute,
 * getValue and setValue do nothing unless a subclass overrides them.
 */
package com.privebex.android.truetarget.domain;

public abstract class Option<T> {
    
    private Class<T> type;
    private String label;
    
    public Option(Class<T> type, String label) {
        this.type = type;
        this.label = label;
    }

    public Class<T> getType() {
        return type;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String toString() {
        return label;
    }
    
    public void execute() {}
    
    public T getValue() {
        return null;
    }
    
    public void setValue(T val) {}
}
