/*
 * Fragment base that adds a long toast shown through the host activity.
 */
package com.fenletro.cloud.base;

import android.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    public void showLongToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
