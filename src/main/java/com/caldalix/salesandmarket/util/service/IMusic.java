package com.caldalix.salesandmarket.util.service;

/**
 * Playback controls implemented by MediaService.MyBinder; previousMusic moves back one track.
 */
public interface IMusic {
	public void playMusic();

	public void pauseMusic();

	public void resetMusic();

	public void closeMedia();

	public void nextMusic();

	public void previousMusic();
}
