package com.andtinder.model;

public class Orientations {

    /** Ordered stacks the cards straight; Disordered turns each by a small random angle. */
    public enum Orientation {
        Ordered, Disordered
    }
}
