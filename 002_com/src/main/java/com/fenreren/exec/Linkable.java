package com.fenreren.exec;

/**
 * Linkable IF.
 */
public interface Linkable {
    static final int STATE_0 = 0;
    
    static final int STATE_1 = 1;
    
    static final int STATE_2 = 2;
    
    static final int STATE_3 = 3;
    
    static final int STATE_4 = 4;
    
    /**
     * NONE is -1, which lies outside STATE_0 to STATE_4, so it cannot be mistaken for a state.
     */
    static final int NONE = -1;

    void reset();

    void run();

    /**
     * @return the next element
     */
    Linkable getNext();

    /**
     * @param next the next element
     */
    void setNext(Linkable next);

    void stop();

    void start();

    boolean isReady();
}
