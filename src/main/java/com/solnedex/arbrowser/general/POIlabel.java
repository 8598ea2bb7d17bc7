package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;

/**
 * Label shown with a POI. The logo is given as a drawable resource id; POIManager decodes it once
 * into the logo bitmap.
 */
class POIlabel {
	private final int labelLogoResource;
	private Bitmap labellogoBitmap = null;

	POIlabel(int labelLogoResource) {
		this.labelLogoResource = labelLogoResource;
	}

	int getLabelLogoResource() {
		return labelLogoResource;
	}

	Bitmap getLabellogoBitmap() {
		return labellogoBitmap;
	}

	void setLabellogoBitmap(Bitmap labellogoBitmap) {
		this.labellogoBitmap = labellogoBitmap;
	}
}
