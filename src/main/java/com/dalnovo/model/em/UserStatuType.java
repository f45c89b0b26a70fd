package com.dalnovo.model.em;

/**
 * User chat states; WebSocketService tracks its state with StatuModel.StatuType, not this enum.
 */
public enum UserStatuType {
    INTELLIGENCE,// 智能引导
    RECEPTION,// 接待中
    RECEIVED,// 已排队
    LADING
    // 绑定中
}
