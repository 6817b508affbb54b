package jallevel.android.premiersoft.net.jallevel.util

import android.app.Application
import android.os.Bundle

import jallevel.android.premiersoft.net.jallevel.viewmodel.ParcelableViewModel

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

import kotlin.coroutines.CoroutineContext

open class CoroutineViewModel(application: Application): ParcelableViewModel(application),  CoroutineScope{
    /**
     * The scope's Job is the parent of everything launched in it, and one failed launch does not
     * cancel the others; launched work runs on the main thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val jobs  = arrayListOf<Job>(coroutineContext[Job]!!)
    override fun onReceiveBundle(bundle: Bundle) {
    }
    override fun postReceiveBundle() {
    }

    override fun onCleared() {
        super.onCleared()

        // jobs holds the scope's Job, so everything launched in this scope is cancelled here.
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
