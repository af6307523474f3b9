/*
 * Declares two callbacks: one to load the current theme, and one to react once the theme has
 * changed.
 */
package app.raldelin.io.theme;

/**
 * Description:
 * 主题的修改观察者
 */
public interface ThemeChangeObserver {

    void loadingCurrentTheme();

    void notifyByThemeChanged();
}
