package com.ralvavan.dp.connection.model.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represent all the parameters needed by the sorting feature
 */
public class PurchasedIssueOrder {

    /**
     * Ordering by string value parameter
     */
    List<PurchasedFieldOrderEnum> _fieldList;

    /**
     * Set descending or ascending order
     */
    Boolean                       _isAscending;

    /**
     * Default constructor
     */
    public PurchasedIssueOrder(){
        // Ends with an empty, non-null list. The conversion and name-list methods iterate it
        // without a null check.
        _fieldList = null;
        _isAscending = null;
        _fieldList = new ArrayList<PurchasedFieldOrderEnum>();

    }

    /**
     * Enumeration of the different purchased properties
     */
    public enum PurchasedFieldOrderEnum {

        name("name") ,
        availability("availability"),
        version("version"),
        /**
         * The sent name uses an underscore, so it differs from the constant name.
         */
        publicationDate("publication_date");

        String          _name;

        PurchasedFieldOrderEnum(String pName) {
            _name = pName;
        }

        /**
         * Utilitary method to concat the field list to a string
         * @param fieldList The list needed to be concat
         * @return Return the list as a String, each values surrounded by
         * simple quotes and separated by a pipe
         */
        public static String concatFieldList(List<PurchasedFieldOrderEnum> fieldList){

            // For [name, publicationDate] this gives "'name' | 'publication_date'". An empty list
            // gives "".
            StringBuilder sb = new StringBuilder();
            int position = 0;

            int sizeList = fieldList.size();
            for (PurchasedFieldOrderEnum currentField : fieldList){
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
     * Add a purchased field for the order to the list
     */
    public void addPurchasedOrderField(PurchasedFieldOrderEnum pPurchasedField){

        if (!_fieldList.contains(pPurchasedField)){
            _fieldList.add(pPurchasedField);
        }
    }

    /**
     * Add a list of purchased field for the order to the list
     */
    public void addPurchasedOrderFieldList(List<PurchasedFieldOrderEnum> pFieldList){

       // There is no duplicate check here, unlike addPurchasedOrderField.
       _fieldList.addAll(pFieldList);
    }

    /**
     * Despite the name, this returns the order field list.
     */
    public List<PurchasedFieldOrderEnum> getAvailabilities() {
        return _fieldList;
    }

    public List<String> getPurchasedOrderFieldNameList() {
        List<String> names = new ArrayList<String>();
        for (PurchasedFieldOrderEnum current : _fieldList){
            names.add(current._name);
        }
        return names;
    }

    public Boolean getIsAscending() {
        return _isAscending;
    }

    /**
     * Set if the filtered result should be sorted in an ascending or a descending way.
     * @param pIsAscending
     */
    public void setIsAscending(Boolean pIsAscending) {
        _isAscending = pIsAscending;
    }

    /**
     * Utilitary method to convert this object to a map
     * @return This object as a Map
     */
    public Map convertPurchaseOrderObjectToMap(){

        // "field" carries every field name in insertion order, which sets the sort priority. "asc"
        // is omitted while the direction is null.
        Map<String, Object> innerMap = new HashMap<String, Object>();
        List<String> fieldList =  getPurchasedOrderFieldNameList();

        if (!fieldList.isEmpty()) {
            innerMap.put("field" , fieldList);
        }

        if (null != getIsAscending()){
            innerMap.put("asc", getIsAscending());
        }

        return innerMap;
    }
}
