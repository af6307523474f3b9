/*
 * Serializable type with no fields of its own.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 收藏列表
 */
public class Favorite implements Serializable {
    private static final long serialVersionUID = 1L;
}
