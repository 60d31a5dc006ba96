package com.ralvavan.dp.connection.model.request;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represent all the parameters needed by the filter feature
 */
public class PurchasedIssueFilter {

    /**
     * Filter by date parameters
     */
    Date        _year;
    Date        _month;

    /**
     * Filter by title name parameter
     */
    String      _name;

    /**
     * Filter by title ids parameter
     */
    List<String> _titleIds;

    /**
     * Filter by availability categories parameter
     */
    List<PurchasedFilterAvailabilityEnum> _availabilities;


    /**
     * Filter by external concept (single purchase or subscription)
     */
    Boolean     _isExternalAcquisition;

    SimpleDateFormat _yearFormat;
    SimpleDateFormat _monthFormat;

    /**
     * Default constructor
     */
    public PurchasedIssueFilter(){
        _name = null;
        _year = null;
        _month = null;
        _titleIds = null;
        _availabilities = null;
        _isExternalAcquisition = null;
        // Each filter owns its formatters. SimpleDateFormat is not thread-safe, so one filter
        // should not be converted from several threads at once. Both use the default time zone, so
        // a Date near midnight or at the turn of a year can format to a neighbouring month or
        // year.
        _yearFormat = new SimpleDateFormat("yyyy");
        _monthFormat = new SimpleDateFormat("MM");
        // The lists end non-null even though they were nulled above. The conversion methods call
        // isEmpty on them without a null check.
        _titleIds = new ArrayList<String>();
        _availabilities = new ArrayList<PurchasedFilterAvailabilityEnum>();
    }

    /**
     * Enumeration of the different filter properties
     */
    public enum PurchasedFilterAvailabilityEnum {

        /**
         * The string in brackets is the value sent and stored, not the constant name.
         */
        removeForSale("REMOVEFROMSALE"),
        readyForSale("READYFORSALE"),
        comingSoon("COMINGSOON"),
        soldOut("SOLDOUT");

        String _name;

        PurchasedFilterAvailabilityEnum(String pName) {
            _name = pName;
        }

        /**
         * Utilitary method to concat the field list to a string
         * @param fieldList The list needed to be concat
         * @return Return the list as a String, each values surrounded by
         * simple quotes and separated by a pipe
         */
        public static String concatFieldList(List<PurchasedFilterAvailabilityEnum> fieldList){

            // For [readyForSale, soldOut] this gives "'READYFORSALE' | 'SOLDOUT'". An empty list
            // gives "". The separator is skipped once position reaches the list size, so there is
            // none after the last value.
            StringBuilder sb = new StringBuilder();
            int position = 0;

            int sizeList = fieldList.size();
            for (PurchasedFilterAvailabilityEnum currentField : fieldList){
                position++;
                sb.append("'");
                sb.append(currentField._name);
                sb.append("'");
                sb.append(position < sizeList ? " | " : "");
            }

            return sb.toString();
        }
    }

    /**
     * Add a availability field to the list
     */
    public void addAvailabilityFilterField(PurchasedFilterAvailabilityEnum pAvailabilityField){

        // Enum constants compare by identity, so each availability is kept at most once here.
        if (!_availabilities.contains(pAvailabilityField)){
            _availabilities.add(pAvailabilityField);
        }
    }

    /**
     * Add a list of availability field to the list
     */
    public void addAvailabilityFilterField(List<PurchasedFilterAvailabilityEnum> fieldList){

        // There is no contains check here, so values already present are appended again.
        _availabilities.addAll(fieldList);
    }
    // --- GETTERS/SETTERS

    public String getName() {
        return _name;
    }

    /**
     * Set the filter by title name
     * @param pName
     */
    public void setName(String pName) {
        _name = pName;
    }

    public Date getYear() {
        return _year;
    }

    /**
     * Set the filter by year. Only the year of the date is used (another method exists for the month).
     * @param pYear
     */
    public void setYear(Date pYear) {
        _year = pYear;
    }

    public Date getMonth() {
        return _month;
    }

    /**
     * Set the filter by month. Only the month of the date is used (another method exists for the year).
     * @param pMonth
     */
    public void setMonth(Date pMonth) {
        _month = pMonth;
    }

    public List<String> getTitleIds() {
        return _titleIds;
    }

    /**
     * Set the filter by Ids of the titles purchased
     * @param pTitleIds
     */
    public void setTitleIds(List<String> pTitleIds) {
        // A null list here makes the later conversion and addTitleId calls throw.
        _titleIds = pTitleIds;
    }

    public void addTitleIdList(List<String> pTitleIds) {
        _titleIds.addAll(pTitleIds);
    }

    public void addTitleId(String pTitleId) {
        if (!_titleIds.contains(pTitleId)){
            _titleIds.add(pTitleId);
        }
    }

    public List<PurchasedFilterAvailabilityEnum> getAvailabilities() {
        return _availabilities;
    }

    public List<String> getAvailabilityNameList() {
        // Create a new list with all the name properly filled
        List<String> names = new ArrayList<String>();
        for (PurchasedFilterAvailabilityEnum current : _availabilities){
            names.add(current._name);
        }
        return names;
    }

    /**
     * Set the filter by the availability categories.
     * @param pAvailability
     */
    public void setAvailability(List<PurchasedFilterAvailabilityEnum> pAvailability) {
        // Must not be null: getAvailabilityNameList iterates it directly.
        _availabilities = pAvailability;
    }

    public Boolean getIsExternalAcquisition() {
        return _isExternalAcquisition;
    }

    /**
     * Set the filter by external acquisition (subscription) or single purchases.
     * @param pIsExternalAcquisition
     */
    public void setIsExternalAcquisition(Boolean pIsExternalAcquisition) {
        _isExternalAcquisition = pIsExternalAcquisition;
    }


    /**
     * Keys are only present when set. A null or empty name, null dates, empty lists and a null
     * acquisition flag are all omitted. "year" is four digits and "month" is two, so March gives
     * "03".
     */
    public Map convertFilterObjectToMap(){

        Map<String, Object> innerMap = new HashMap<String, Object>();

        if (!TextUtils.isEmpty(_name))
            innerMap.put("name", _name );

        if (null != _year)
            innerMap.put("year" , _yearFormat.format(_year));

        if (null != _month)
            innerMap.put("month" , _monthFormat.format(_month));

        if (!_titleIds.isEmpty())
            innerMap.put("titleIds" , _titleIds);

        List<String> fieldList = getAvailabilityNameList();
        if (!fieldList.isEmpty()) {
            // Only the first availability, in insertion order, is sent. Any others are dropped
            // from this map.
            innerMap.put("availability" , fieldList.get(0));
        }

        if (null != _isExternalAcquisition)
            innerMap.put("isExternalAcquisition" , _isExternalAcquisition);

        return innerMap;
    }

    /**
     * Same rules as convertFilterObjectToMap but with database column keys. Dates and title ids
     * are not included.
     */
    public Map convertFilterObjectToConditionalAndDBMap(){

        Map<String, Object> finalMap = new HashMap<String, Object>();

        if (!TextUtils.isEmpty(_name))
            finalMap.put("name", _name);

        List<String> fieldList = getAvailabilityNameList();
        if (!fieldList.isEmpty())
            finalMap.put("available", fieldList.get(0));

        if (null != _isExternalAcquisition)
            finalMap.put("acquirableViaSubscription", _isExternalAcquisition);

        return finalMap;
    }

    public HashMap getTitlesDBConditionMap(){

        HashMap<String, Object> returnHashMap = new HashMap<String, Object>();

        getAvailabilityNameList();
        if (!_titleIds.isEmpty()){
            for (String currentId : _titleIds){
                returnHashMap.put("titleBundleId", currentId);
            }
        }
            return returnHashMap;
    }
}
