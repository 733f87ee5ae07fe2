/*
 * Shows the passenger profile stored in UserInfoDB and loads the avatar with Picasso. Its edit
 * menu item passes the current view values as extras to ProfileEditActivity and waits for a
 * result. When that screen returns RESULT_OK, which it does after writing the new profile into
 * UserInfoDB, the views are refilled from the store.
 */
package com.mivitra.taxi.client.feature.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class ProfileFragment extends PsgFragment {
    @InjectView(R.id.imAvatarProfile)
    RoundedImageView mAvatarProfile;

    @InjectView(R.id.tvPhoneProfile)
    EditText mEditTextPhone;

    @InjectView(R.id.tvEmailProfile)
    TextView mEditTextEmail;

    @InjectView(R.id.tvLastName)
    EditText mEditTextLastName;

    @InjectView(R.id.tvFirstName)
    EditText mEditTextFirstName;

    @InjectView(R.id.tvTipDefault)
    EditText mEditTextTip;

    @InjectView(R.id.tvFullName)
    TextView tvFullName;

    @InjectView(R.id.progressAvatar)
    View mProgressAvatar;

    @Inject
    Picasso mPicasso;

    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    public static final int ACTION_EDIT = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add the edit action to the options menu.
        setHasOptionsMenu(true);
        setTitle(R.string.menu_profile);
        initProfile();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.profile_activity;
    }

    /**
     * Does nothing when no passenger record is stored. The tip is shown with a percent sign, so 15
     * becomes "15%", the format ProfileEditActivity strips on save. The full name is the first and
     * last name joined by a space, and the edit screen compares that value with "--- ---".
     */
    private void initProfile() {
        UserInfo userInfo = UserInfoDB.getInstance(getActivity()).getPassengerInfo();
        if (userInfo == null) return;
        tvFullName.setText(String.format("%s %s", userInfo.getFirstName(), userInfo.getLastName()));
        mEditTextPhone.setText(userInfo.getPhone());
        mEditTextEmail.setText(userInfo.getEmail());
        mEditTextLastName.setText(userInfo.getLastName());
        mEditTextFirstName.setText(userInfo.getFirstName());
        mEditTextTip.setText(String.format("%s%%", String.valueOf(userInfo.getTips())));

        // The spinner is shown first and hidden by either Picasso callback, or at once when the
        // record has no avatar path.
        mProgressAvatar.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    mProgressAvatar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressAvatar.setVisibility(View.GONE);
                }
            };

            // The stored avatar is a relative path joined to the base image URL; this is the same
            // URL the edit screen invalidates after a save.
            String url = DeviceDB.getInstance(getActivity()).getImageUrl() + userInfo.getAvatar();
            mPicasso.load(url).noFade().into(mAvatarProfile, callback);
        }else {
            mProgressAvatar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.actionEdit:
                onEditClick();
                result = true;
                break;
            default:
                // Other items return false, so other menu handlers can still process them.
                result = false;
        }
        return result;
    }

    /**
     * FROM is not "FROM_SIGNIN", so the edit screen shows Up and returns a result instead of
     * opening the main screen. The avatar extra comes from UserInfoDB, not from the image view.
     */
    private void onEditClick() {
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ProfileEditActivity.FROM, "ProfileActivity");
        bundle.putString(ProfileEditActivity.EMAIL, mEditTextEmail.getText().toString());
        bundle.putString(ProfileEditActivity.LAST_NAME, mEditTextLastName.getText().toString());
        bundle.putString(ProfileEditActivity.FIRST_NAME, mEditTextFirstName.getText().toString());
        bundle.putString(ProfileEditActivity.TIP, mEditTextTip.getText().toString());
        bundle.putString(ProfileEditActivity.FULL_NAME, tvFullName.getText().toString());
        bundle.putString(ProfileEditActivity.URL, UserInfoDB.getInstance(getActivity()).getAvatar());
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTION_EDIT);
    }

    /**
     * After a successful edit the store already holds the new values, so initProfile reloads them
     * and a toast confirms the change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_EDIT:
                    Messages.showToast(getActivity(), getString(R.string.change_profile_ok), false);
                    initProfile();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
