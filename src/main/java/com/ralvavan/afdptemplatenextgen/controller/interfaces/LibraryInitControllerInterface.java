/*
 * Declares a single method that requests the library view type, given a LibraryInitController
 * listener.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;

public interface LibraryInitControllerInterface {

    void getLibraryViewType(LibraryInitController.OnLibraryInitializedListener listener);
}
