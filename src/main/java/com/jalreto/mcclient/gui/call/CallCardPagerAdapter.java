/*
 * Supplies the call card's ViewPager with its pages and titles, building each page view on demand
 * from the call card's inflater. instantiateItem returns a page the call card already holds in its
 * dialpad, main or features field instead of inflating it again, and only freshly inflated views
 * are added to the pager. destroyItem, state saving and the update callbacks do nothing, so the
 * adapter keeps no state of its own beyond the call card reference.
 */
package com.jalreto.mcclient.gui.call;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

final class CallCardPagerAdapter extends PagerAdapter implements PageTitleProvider {
    final CallCard callCard;

    private CallCardPagerAdapter(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    /**
     * The byte argument is ignored; this overload only forwards to the private constructor.
     */
    CallCardPagerAdapter(CallCard cardDialerMini, byte b) {
        this(cardDialerMini);
    }

    @Override
    public final String getPageTitle(int position) {
        // Titles cover four positions while getCount reports three; any position outside 0 to 3
        // gets the call details title.
        switch (position) {
            case 0:
                return this.callCard.getString(R.string.menu_dialer);
            case 1:
                return this.callCard.getString(R.string.call_card_menu_call_details);
            case 2:
                return this.callCard.getString(R.string.tab_features);
            case 3:
                return this.callCard.getString(R.string.call_card_menu_mic_volume);
            default:
                return this.callCard.getString(R.string.call_card_menu_call_details);
        }
    }

    @Override // android.support.v4.view.PagerAdapter
    public final boolean isViewFromObject(View view, Object o) {
        // Each page object is the page view itself, so a view matches only its own instance.
        return view == o;
    }

    @Override // android.support.v4.view.PagerAdapter
    public final Object instantiateItem(View container, int position) {
        View mainView = null;
        switch (position) {
            case 0:
                // A dialpad page already held by the call card is reused, so the dialer wiring
                // below runs only on a fresh inflate.
                if (this.callCard.dialpadPage != null) {
                    return this.callCard.dialpadPage;
                }
                mainView = this.callCard.inflater.inflate(R.layout.call_card_dialpad, null);
                // The dialer gets the call card reference right after inflation, before the page
                // is added to the pager.
                this.callCard.dialer = (DTMFTwelveKeyDialer) mainView.findViewById(R.id.call_card_twelve_key_dialer);
                this.callCard.dialer.setCallCard(this.callCard);
                AppLog.logDebug("JalretoCallCard", "instantiateItem: call_card_dialpad");
                break;
            case 1:
                if (this.callCard.mainPage != null) {
                    return this.callCard.mainPage;
                }
                mainView = this.callCard.inflater.inflate(R.layout.call_card_main, null);
                AppLog.logDebug("JalretoCallCard", "instantiateItem: call_card_main");
                break;
            case 2:
                if (this.callCard.featuresPage != null) {
                    return this.callCard.featuresPage;
                }
                mainView = this.callCard.inflater.inflate(R.layout.call_card_features, null);
                AppLog.logDebug("JalretoCallCard", "instantiateItem: call_card_features");
                break;
            default:
                break;
        }
        ((ViewPager) container).addView(mainView, 0);
        return mainView;
    }

    @Override // android.support.v4.view.PagerAdapter
    public final void destroyItem(View container, int position, Object object) {
    }

    @Override // android.support.v4.view.PagerAdapter
    public final int getCount() {
        AppUtils.isDebugMode();
        // Three pages: dialpad, call details and features, at positions 0 to 2.
        return 3;
    }

    @Override // android.support.v4.view.PagerAdapter
    public final void finishUpdate(View container) {
    }

    @Override // android.support.v4.view.PagerAdapter
    public final Parcelable saveState() {
        return null;
    }

    @Override // android.support.v4.view.PagerAdapter
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override // android.support.v4.view.PagerAdapter
    public final void startUpdate(View container) {
    }
}
