/*
 * Builds a three-level year, make and model tree from run list data fetched for a location and
 * radius. doInBackground fetches the flat year-by-make-model list and hands it to
 * getAuctionDrillDown. That method calls getMakeDrillDown for each year, which calls
 * getModelDrillDown for each make. Each node holds its value, a param name of "year", "make" or
 * "model", and its child list. Branches with no children are dropped on the way up. Makes and
 * models sort ascending by value and years descending.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.RunListDrillDown;
import com.privebex.android.truetarget.domain.YearMakeModelByDate;
import com.privebex.android.truetarget.repository.web.WebRunListRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GetAuctionDrillDownTask extends BackgroundAsyncTask<String, Void, ArrayList<RunListDrillDown>> {

    //region Constructors
    public GetAuctionDrillDownTask() {
        TAG = GetAuctionDrillDownTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods
    public void call(String latitude, String longitude, String radius) {
        execute(latitude, longitude, radius);
    }
    //endregion

    //region BackgroundAsyncTask Methods
    @Override
    protected ArrayList<RunListDrillDown> doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        String latitude = params[0];
        String longitude = params[1];
        String radius = params[2];

        // A new web repository is created on every run rather than taken from
        // Repository.getInstance.
        WebRunListRepository webRunListRepository = new WebRunListRepository(TrueTargetApplication.getContext());
        ArrayList<YearMakeModelByDate> runListDrillDown = webRunListRepository.getRunListDrillDown(latitude, longitude, radius);
        ArrayList<RunListDrillDown> runListDrillDowns = getAuctionDrillDown(runListDrillDown);

        return runListDrillDowns;
    }

    /**
     * Wraps each year's make nodes in a "year" node. A year none of whose makes has any model is
     * left out.
     */
    public ArrayList<RunListDrillDown> getAuctionDrillDown(ArrayList<YearMakeModelByDate> yearMakeModelByDateArrayList) {
        ArrayList<RunListDrillDown> runListDrillDowns = new ArrayList<>();
        for (Iterator<YearMakeModelByDate> it = yearMakeModelByDateArrayList.iterator(); it.hasNext(); ) {
            YearMakeModelByDate yearMakeModelByDate = it.next();
            String year = yearMakeModelByDate.getYear();
            ArrayList<RunListDrillDown> drilldowns = getMakeDrillDown(yearMakeModelByDate.getMakesModels());
            if (drilldowns.size() > 0) {
                RunListDrillDown runListDrillDown = new RunListDrillDown();
                runListDrillDown.setValue(year);
                runListDrillDown.setParam("year");
                runListDrillDown.setDrillDown(drilldowns);
                runListDrillDowns.add(runListDrillDown);
            }
        }
        // Sorting ascending and then reversing puts the years in descending string order, e.g.
        // "2021" before "2019".
        Collections.sort(runListDrillDowns, new CustomComparator());
        Collections.reverse(runListDrillDowns);
        return runListDrillDowns;
    }

    /**
     * Wraps each make's model nodes in a "make" node. A make with an empty model list is left out,
     * and the makes come back sorted ascending.
     */
    public ArrayList<RunListDrillDown> getMakeDrillDown(ArrayList<YearMakeModelByDate.MakesModels> makesModels) {
        ArrayList<RunListDrillDown> arrayList = new ArrayList<>();
        for (Iterator<YearMakeModelByDate.MakesModels> it = makesModels.iterator(); it.hasNext(); ) {
            YearMakeModelByDate.MakesModels makesModel = it.next();
            String make = makesModel.getMake();
            ArrayList<RunListDrillDown> drilldowns = getModelDrillDown(makesModel.getModels());
            if (drilldowns.size() > 0) {
                RunListDrillDown runListDrillDown = new RunListDrillDown();
                runListDrillDown.setValue(make);
                runListDrillDown.setParam("make");
                runListDrillDown.setDrillDown(drilldowns);
                arrayList.add(runListDrillDown);
            }
        }
        Collections.sort(arrayList, new CustomComparator());
        return arrayList;
    }

    /**
     * Models are the leaves. Each gets an empty child list rather than null, and duplicate model
     * strings each become a separate node.
     */
    public ArrayList<RunListDrillDown> getModelDrillDown(ArrayList<String> models) {
        ArrayList<RunListDrillDown> arrayList = new ArrayList<>();
        for (Iterator<String> it = models.iterator(); it.hasNext(); ) {
            String model = it.next();
            RunListDrillDown runListDrillDown = new RunListDrillDown();
            runListDrillDown.setValue(model);
            runListDrillDown.setParam("model");
            runListDrillDown.setDrillDown(new ArrayList<RunListDrillDown>());
            arrayList.add(runListDrillDown);
        }
        Collections.sort(arrayList, new CustomComparator());
        return arrayList;
    }
    //endregion

    //region Members
    static class CustomComparator implements Comparator<RunListDrillDown> {
        @Override
        public int compare(RunListDrillDown drillDown1, RunListDrillDown drillDown2) {
            // String.compareTo is case-sensitive, so "Z" sorts before "a". A node with a null
            // value throws here.
            return drillDown1.getValue().compareTo(drillDown2.getValue());
        }
    }

    //endregion
}
