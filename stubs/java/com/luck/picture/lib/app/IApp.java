// Stand-in for PictureSelector (not served here): what the application offers the picker.
package com.luck.picture.lib.app;

import android.content.Context;

public interface IApp {
    Context getAppContext();
}
