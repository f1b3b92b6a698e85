package com.mo8.andashi.model.sort;

import com.mo8.andashi.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * By label, in the order of the Chinese locale.
 */
public class NameComparator implements Comparator<AppInfo> {

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return collator.compare(lhs.getLabel(), rhs.getLabel());
    }

}
