package com.solnedex.arbrowser.general;

/**
 * One entry of a POI's action list (POI.addPoiActionToList / getPoiActionList). The package only
 * stores and returns these, so the type has no members of its own.
 */
class POIaction {
}
