package com.privebex.android.truetarget.domain.iim;

import com.privebex.android.truetarget.domain.IIMBaseRequest;

/**
 * Abstraction for IIM Request definitions that require no additional fields.
 */
public class TrueScoreRequest extends IIMBaseRequest {
}
