package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

/**
 * What one price trend page shows: a breed in a city.
 */
public class BreedInfoVO {
	private BonConstants.BreedType breedType;
	private int cityId;

	public BreedInfoVO(BonConstants.BreedType breedType, int cityId) {
		this.breedType = breedType;
		this.cityId = cityId;
	}

	public BonConstants.BreedType getBreedType() {
		return breedType;
	}

	/**
	 * The city id.
	 */
	public int getCount() {
		return cityId;
	}
}
