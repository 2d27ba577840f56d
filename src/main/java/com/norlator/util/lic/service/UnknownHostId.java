/*
 * Placeholder host id that UnknownFeature returns; it keeps the feature and prints as unknown.
 */
package com.norlator.util.lic.service;

import com.norlator.util.lic.IHostId;

class UnknownHostId implements IHostId
{
	final LService.UnknownFeature feature;
	
	UnknownHostId(LService.UnknownFeature unknownFeature) {
		this.feature = unknownFeature;
	}

	@Override
	public String toString()
	{
		return "unknown";
	}
}
