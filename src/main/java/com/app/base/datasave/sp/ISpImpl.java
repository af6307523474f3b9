/*
 * Single-method contract that hands an implementer a SharedPreferences instance to save into.
 */
package com.app.base.datasave.sp;

import android.content.SharedPreferences;

public interface ISpImpl {
    void save(SharedPreferences sp);

}
