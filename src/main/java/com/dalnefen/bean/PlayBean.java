package com.dalnefen.bean;

import java.io.Serializable;

/**
 * 播放器所需播放信息
 */
public class PlayBean implements Serializable {
}
