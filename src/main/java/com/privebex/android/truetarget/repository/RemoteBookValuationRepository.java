/*
 * Extends BookValuationRepository with save calls that all carry a book id and return a boolean.
 * Style and equipment saves come in pairs: one form takes a Vehicle, and a ByVin form takes an
 * AuctionVehicle. saveBooked takes the new values as a JSON string, and saveConfigurationByVin
 * takes a whole BookConfiguration.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDownValue;

import java.util.ArrayList;
import java.util.HashMap;

public interface RemoteBookValuationRepository extends BookValuationRepository {

    boolean saveStyle(ArrayList<BookDrillDownValue> drilldownData, Vehicle vehicle, String bookId);

    boolean saveStyleByVin(ArrayList<BookDrillDownValue> drilldownData, AuctionVehicle vehicle, String bookId);

    /**
     * Argument order differs from the style saves: the book id comes first here and last there,
     * and equipment is a map from a String key to a list of strings.
     */
    boolean saveEquipment(String bookId, HashMap<String, ArrayList<String>> equipment, Vehicle vehicle);

    boolean saveEquipmentByVin(String bookId, HashMap<String, ArrayList<String>> equipment, AuctionVehicle vehicle);

    boolean saveBooked(String bookId, String newValuesJsonString, Vehicle vehicle);

    boolean saveConfigurationByVin(AuctionVehicle vehicle, BookConfiguration bookConfiguration);

}
