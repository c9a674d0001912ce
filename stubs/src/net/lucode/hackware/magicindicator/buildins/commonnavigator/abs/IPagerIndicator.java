// Stand-in for MagicIndicator's IPagerIndicator: the mark drawn under the selected title. The
// CommonNavigator hands it the bounds of every title (in its own coordinates) and the scroll state.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<Rect> titleBounds);
}
