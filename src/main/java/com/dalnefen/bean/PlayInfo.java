/*
 * Serializable pair of a urls value of any type T and a PlayBean, with plain accessors and a
 * toString that shows both.
 */
package com.dalnefen.bean;

import java.io.Serializable;

public class PlayInfo<T> implements Serializable {

	private T urls;
	/**
	 * 播放器所需播放信息
	 */
	private PlayBean	playBeans;

	public PlayBean getPlayBeans() {
		return playBeans;
	}

	public void setPlayBeans(PlayBean playBeans) {
		this.playBeans = playBeans;
	}

	public T getUrls() {
		return urls;
	}

	public void setUrls(T urls) {
		this.urls = urls;
	}

	@Override
	public String toString() {
		return "PlayInfo [urls=" + urls
				+ ", playBeans=" + playBeans + "]";
	}

}
