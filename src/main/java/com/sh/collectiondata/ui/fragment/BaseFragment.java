/*
 * Empty Fragment subclass that adds no behaviour of its own.
 */
package com.sh.collectiondata.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
