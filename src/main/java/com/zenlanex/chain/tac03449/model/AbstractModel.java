/*
 * Marker interface that declares no methods, so implementing it adds only a shared type.
 */
package com.zenlanex.chain.tac03449.model;

public interface AbstractModel {
}
