/*
 * Empty FileProvider subclass; all behaviour comes from androidx FileProvider.
 */
package app.raldelin.io.provider;

import androidx.core.content.FileProvider;

public class MyDownFileProvider extends FileProvider {

}
