/*
 * Callback interface that receives a profile's mail, nickname and local image URI.
 */
package com.zenlanex.chain.tac03449.util;

/**
 * プロフィール情報のコールバック
 * 
 */
public interface ProfileNameCallback {
	void callback(String profileMail, String profileNickname, String profileLocalImgUri);
}
