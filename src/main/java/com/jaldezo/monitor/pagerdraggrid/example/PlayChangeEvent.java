/*
 * Carries one change to the play list: whether it targets live preview or playback, which
 * operation to apply, and the children it concerns.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.util.ArrayList;

public class PlayChangeEvent {
    /**
     * Operation codes returned by getOperation; RESET is also the field default, which the only
     * constructor always overwrites.
     */
    public static final int OPERATION_RESET = 1;
    public static final int OPERATION_ADD = 2;
    public static final int OPERATION_DEL = 3;


    private boolean isPreview = true;// true预览，false回放
    private int operation = OPERATION_RESET;
    private ArrayList<Child> children;


    public PlayChangeEvent(boolean isPreview, int operation, ArrayList<Child> children) {
        this.isPreview = isPreview;
        this.operation = operation;
        this.children = children;
    }
    public boolean isPreview() {
        return isPreview;
    }


    public int getOperation() {
        return operation;
    }


    public ArrayList<Child> getChildren() {
        return children;
    }
}
