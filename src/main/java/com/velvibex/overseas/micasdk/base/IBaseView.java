package com.velvibex.overseas.micasdk.base;

/**
 * Marker of the page types a presenter reports to.
 */
public interface IBaseView {
}
