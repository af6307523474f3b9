/*
 * Declares no fields, so deserializing into it keeps nothing from the reply.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 建群/开关群机器人接口的返回
 */
public class SetRobotEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
