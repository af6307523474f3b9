package app.raldelin.io.entity;

import app.raldelin.io.entity.timeline.TimeLineBean;

/**
 * 朋友圈动态; 与 TimeLineBean 是同一个实体
 */
public class FriendsLoopItem extends TimeLineBean {
}
