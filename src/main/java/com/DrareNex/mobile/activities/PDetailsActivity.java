/*
 * Hosts PersonalDetailsFragment for the UserInfo passed under the "UserInfo" extra. The fragment
 * is added only on first creation, because after a recreation the fragment manager restores it.
 * Back presses go to the fragment first, and the activity handles them only when the fragment does
 * not consume them.
 */
package com.DrareNex.mobile.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.fragments.PersonalDetailsFragment;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.utils.FragmentsUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.orhanobut.logger.Logger;

public class PDetailsActivity extends BaseAppCompatActivity {

    private static final String TAG = "PDetailsActivity";
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG + ": onCreate");
        setContentView(R.layout.activity_pd);

        // Without extras, userInfo stays null and the fragment receives null.
        if (getIntent().getExtras() != null) {
            userInfo = getIntent().getExtras().getParcelable("UserInfo");
        }
        // Adding the fragment again after a recreation would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentsUtils.add(getSupportFragmentManager(), R.id.AP_main_container, PersonalDetailsFragment.newInstance(userInfo), null);
        }
        LanguageHelper.initLanguage(getBaseContext());
    }

    @Override
    public void onBackPressed() {
        Fragment f = FragmentsUtils.getById(getSupportFragmentManager(), R.id.AP_main_container);
        // The default back action runs when the fragment lacks IOnBackPressed or its onBackPressed
        // returns false.
        if (!(f instanceof IOnBackPressed) || !((IOnBackPressed) f).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
