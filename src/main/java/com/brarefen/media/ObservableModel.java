/*
 * Keeps a list of ResultCallback observers and passes any result object to each of them in
 * registration order through notifyDataChanged. The list is created on the first
 * registerForDataChange, so notifying or unregistering before then returns without effect.
 * Exceptions thrown by an observer are caught so the remaining observers still run.
 */
package com.brarefen.media;

import com.brarefen.callback.ResultCallback;
import com.brarefen.callback.Token;

import java.util.ArrayList;
import java.util.List;

public class ObservableModel implements Token {

    /**
     * Allows duplicates: an observer registered twice is called twice per notification.
     */
    private List<ResultCallback> dataSetObserversList;

    public void notifyDataChanged( Object result ) {
        try {
            if( dataSetObserversList == null )
                return;

            System.out.println("DATASETOBSERVERS"+dataSetObserversList.size());

            // This pass calls the observers registered when it began, on a copy, so observers
            // added or removed during notification do not change it
            List<ResultCallback> observers = new ArrayList<ResultCallback>( dataSetObserversList );
            int size = observers.size();
            for( int i = 0 ; i < size ; i++ ) {
                try {
                    observers.get( i ).accept( result );
                }catch ( Exception e ){

                }
            }
        }catch ( Exception e ){
            System.out.println("WowSomeBaseModel notifyDataChanged(): "+e.toString());
        }
    }

    public void registerForDataChange( ResultCallback observer) {
        if( dataSetObserversList == null )
            dataSetObserversList = new ArrayList<ResultCallback>();

        dataSetObserversList.add( observer );
    }



    public void unregisterForDataChange( ResultCallback observer ) {
        try {
            if( dataSetObserversList == null )
                return;

            // Removes only the first matching entry, found with equals.
            dataSetObserversList.remove( observer );
        }catch (Exception e){

        }
    }
}
