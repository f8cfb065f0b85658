// Stand-in for Launcher3's AllAppsSearchBarController: runs the search algorithm on each change of
// the drawer's search field and submits a non-empty query on the IME action.
package com.android.launcher3.allapps.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

public class AllAppsSearchBarController implements TextWatcher, TextView.OnEditorActionListener {
    public interface Callbacks {
        void clearSearchResult();

        void onSearchResult(String query, ArrayList<ComponentKey> apps);

        boolean onSubmitSearch();
    }

    protected SearchAlgorithm mSearchAlgorithm;
    protected ExtendedEditText mInput;
    protected Launcher mLauncher;
    protected Callbacks mCb;
    protected String mQuery;

    public void initialize(SearchAlgorithm searchAlgorithm, ExtendedEditText input, Launcher launcher, Callbacks cb) {
        mSearchAlgorithm = searchAlgorithm;
        mInput = input;
        mLauncher = launcher;
        mCb = cb;
        input.addTextChangedListener(this);
        input.setOnEditorActionListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * A query of only spaces clears the results here, and no running search is cancelled;
     * Launcher3 clears only on an empty query and cancels the search algorithm before starting or
     * clearing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mQuery = s.toString();
        if (mQuery.trim().isEmpty()) mCb.clearSearchResult();
        else mSearchAlgorithm.doSearch(mQuery, mCb);
    }

    public void refreshSearchResult() {
        if (!TextUtils.isEmpty(mQuery) && !mQuery.trim().isEmpty()) mSearchAlgorithm.doSearch(mQuery, mCb);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mQuery == null || mQuery.trim().isEmpty()) return false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            return mCb.onSubmitSearch();
        }
        return false;
    }
}
