package com.DalleRen.PuzzleSchoolGame;

import com.xiaomi.account.openauth.AuthorizeActivity;

/**
 * The app's authorize page, which the sign-in SDK starts for AccountLogin.
 */
public class CustomizedAuthorizedActivity extends AuthorizeActivity {
}
