package com.ralvavan.afdptemplatemodule.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the screens the main activity shows in its main area (store, library, settings).
 */
public abstract class ModuleGenericDrawerMainFragment extends Fragment {
}
