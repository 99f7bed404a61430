/*
 * A BaseFragment subclass that adds no members or behaviour.
 */
package com.altelor.location.ui;

public class FragmentNearby extends BaseFragment {

}
