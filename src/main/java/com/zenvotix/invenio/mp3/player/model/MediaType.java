/*
 * Lists the kinds of media a selection can hold; MUSIC is the only value.
 */
package com.zenvotix.invenio.mp3.player.model;

public enum MediaType{ MUSIC}
