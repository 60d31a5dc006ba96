/*
 * Fixes the base DAO contract's type arguments to StoreModel and String.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreModel;

public interface StoreModelDaoInterface extends DaoBaseInterface<StoreModel, String> {
}
