/*
 * Row kinds for the found list; the adapter chooses its layout by NOR versus any other value.
 */
package app.raldelin.io.ui.main.entity;

public enum FoundType {
	NOR, // 正常布局
	NEAR;
}
