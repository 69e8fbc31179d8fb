/*
 * Declares the public class video, which has no members.
 */
package com.zenlanex.chain.tac03449.util;

public class video {}
