/*
 * Groups one package's autoboot data: its PkgInfo, two lists of component names, a set of integer
 * component ids, two flags and a time. The constructor creates the three collections empty, so the
 * add methods can be used at once. The getters return the live collections, so changes made
 * through them reach this object. Sorting with compareTo puts the largest time first.
 */
package com.mo8.autoboot.model;

import com.mo8.andashi.rest.entites.PkgInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoBootAppInfo implements Comparable<AutoBootAppInfo> {

    private PkgInfo pkgInfo;

    /**
     * The lists keep insertion order and duplicates, while componIDs drops repeated ids.
     */
    private List<String> kjcomponentnames;
    private List<String> htcomponentnames;
    private Set<Integer> componIDs;

    private boolean hasKJ;
    private boolean hasHT;

    /**
     * Boxed, so it starts as null; compareTo unboxes it, so both sides need a time set before
     * sorting.
     */
    private Long time;

    public AutoBootAppInfo() {
        this.kjcomponentnames = new ArrayList<String>();
        this.htcomponentnames = new ArrayList<String>();
        this.componIDs = new HashSet<Integer>();
    }

    public boolean isHasKJ() {
        return hasKJ;
    }

    public void setHasKJ(boolean hasKJ) {
        this.hasKJ = hasKJ;
    }

    public boolean isHasHT() {
        return hasHT;
    }

    public void setHasHT(boolean hasHT) {
        this.hasHT = hasHT;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public PkgInfo getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(PkgInfo pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    public List<String> getKjcomponentnames() {
        return kjcomponentnames;
    }

    public void addKjcomponentname(String kjcomponentname) {
        this.kjcomponentnames.add(kjcomponentname);
    }

    public void addAllKjcomponentname(Collection<String> collection) {
        this.kjcomponentnames.addAll(collection);
    }

    public List<String> getHtcomponentnames() {
        return htcomponentnames;
    }

    public void addHtcomponentname(String htcomponentname) {
        this.htcomponentnames.add(htcomponentname);
    }

    public void addAllHtcomponentname(Collection<String> collection) {
        this.htcomponentnames.addAll(collection);
    }

    public Set<Integer> getComponIDs() {
        return componIDs;
    }

    public void addComponID(int componID) {
        this.componIDs.add(componID);
    }

    @Override
    public int compareTo(AutoBootAppInfo another) {
        // Descending order: times 200 and 100 give -1 here, so the item with 200 sorts before the
        // one with 100.
        if (this.getTime() > another.getTime()){
            return -1;
        } else if (this.getTime().longValue() == another.getTime().longValue()){
            return 0;
        } else {
            return 1;
        }
    }
}
