/*
 * Reads and writes the saved account list as one JSON string in its own preferences file. Every
 * save rewrites the whole list. addAndSave moves an account to the front and updateAccount patches
 * the fields of matching entries; both match entries by account name.
 */
package app.raldelin.io.module;

import android.content.Context;
import android.text.TextUtils;

import app.raldelin.io.entity.LoginAccount;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 登录过的账号列表, 以 JSON 存在 SharedPreferences "login_accounts", 最近登录的在最前
 */
public class LoginAccountModule {

    private static final String SP_NAME = "login_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    public List<LoginAccount> getAllLoginAccount(Context context) {
        // A missing or empty value gives a new empty list rather than null.
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNTS, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<LoginAccount>>() {
        }.getType());
    }

    public void saveAllAccount(Context context, List<LoginAccount> accounts) {
        // apply writes to disk asynchronously; a read straight afterwards already sees the new
        // value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNTS, new Gson().toJson(accounts)).apply();
    }

    /**
     * 把 account 放到列表最前 (去掉同名的旧记录) 并保存
     */
    public void addAndSave(List<LoginAccount> accounts, LoginAccount account, Context context) {
        // The caller's list is changed in place.
        Iterator<LoginAccount> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            LoginAccount old = iterator.next();
            // Every entry with the same account is removed, while entries with a null account are
            // always kept; e.g. [a, b, c] plus b gives [b, a, c].
            if (old.getAccount() != null && old.getAccount().equals(account.getAccount())) {
                iterator.remove();
            }
        }
        accounts.add(0, account);
        saveAllAccount(context, accounts);
    }

    /**
     * 更新已保存的同名账号的密码和头像
     */
    public void updateAccount(LoginAccount account, Context context) {
        List<LoginAccount> accounts = getAllLoginAccount(context);
        // Only non-null fields are copied; when nothing matches, the list is still saved
        // unchanged.
        for (LoginAccount old : accounts) {
            if (old.getAccount() != null && old.getAccount().equals(account.getAccount())) {
                if (account.getPassword() != null) {
                    old.setPassword(account.getPassword());
                }
                if (account.getSmallHeadUrl() != null) {
                    old.setSmallHeadUrl(account.getSmallHeadUrl());
                }
            }
        }
        saveAllAccount(context, accounts);
    }
}
