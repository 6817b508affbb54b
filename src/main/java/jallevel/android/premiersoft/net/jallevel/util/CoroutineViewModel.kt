package jallevel.android.premiersoft.net.jallevel.util

import android.app.Application
import android.os.Bundle

import jallevel.android.premiersoft.net.jallevel.viewmodel.ParcelableViewModel

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher

open class CoroutineViewModel(application: Application): ParcelableViewModel(application),  CoroutineScope{
    /**
     * There is no Job in this context, so the scope itself is never cancelled, and launched work
     * runs on the main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    private val jobs  = arrayListOf<Job>()
    override fun onReceiveBundle(bundle: Bundle) {
    }
    override fun postReceiveBundle() {
    }

    override fun onCleared() {
        super.onCleared()

        // Only jobs placed in jobs are cancelled here. Anything else launched in this scope keeps
        // running after the ViewModel is cleared.
        jobs.forEach{ job ->
            if(! job.isCancelled){
                job.cancel()
            }
        }
    }

    fun ArrayList<Job>.add(job: Job)
    {
        this.add(job)
    }
}
