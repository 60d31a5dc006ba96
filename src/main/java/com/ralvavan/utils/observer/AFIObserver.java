package com.ralvavan.utils.observer;

/**
 * Observer of a model object: told each time the model it shows changes.
 */
public interface AFIObserver<T> {
    void updateModel(T model);
}
