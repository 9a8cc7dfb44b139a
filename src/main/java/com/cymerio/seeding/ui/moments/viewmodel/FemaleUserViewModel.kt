/*
 * Keeps an editable set of tagged users as LiveData: groupUsersByTag builds the groups and a
 * leading "全部" group holding the union, and must run first, because removeUsers, getAllUsers and
 * addUsers read the current groupsLive value and do nothing useful while it is null. The user
 * count is always recomputed as the distinct union across all groups.
 */
package com.cymerio.seeding.ui.moments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.utils.addUsers

class FemaleUserViewModel : ViewModel() {

    private val groupsData = MutableLiveData<List<TagGroup>>()
    val groupsLive: LiveData<List<TagGroup>> = groupsData
    private val countData = MutableLiveData<Int>()
    val countLive: LiveData<Int> = countData
    private val titleData = MutableLiveData<String>()
    val titleLive: LiveData<String> = titleData
    private val usersData = MutableLiveData<List<TagUsers>>()
    val usersLive: LiveData<List<TagUsers>> = usersData
    private val checkedData = MutableLiveData<Boolean>()
    val checkedLive: LiveData<Boolean> = checkedData



    /**
     * 按标签分组，并在首位插入包含全部用户的分组
     */
    fun groupUsersByTag(map: Map<String, List<TagUsers>>) {
        // The set collects each user once across tags, by TagUsers equality; e.g. {A:[u1,u2],
        // B:[u2,u3]} gives groups [全部(3), A(2), B(2)] and a count of 3.
        val set = mutableSetOf<TagUsers>()
        val groups = map.map {
            set.addAll(it.value)
            TagGroup(it.key, it.value, it.value.size)
        }.toMutableList()
        // Any group for which isAllTag() is true is dropped, so only the freshly built "全部" group
        // sits at index 0.
        groups.removeAll { it.isAllTag() }
        groups.add(0, TagGroup("全部", set.toList(), set.size))
        groupsData.postValue(groups)
        countData.postValue(set.size)
    }


    fun removeUsers(delUsers: List<TagUsers>) {
        val groups = groupsData.value
        // Each group, including "全部", is changed in place through its mutable users and count, so
        // the posted list is the same list object.
        groups?.forEach { group ->
            val delete = mutableListOf<TagUsers>()
            group.users.forEach { user ->
                if (delUsers.contains(user)) {
                } else {
                    delete.add(user)
                }
            }
            group.users = delete
            group.count = delete.size
        }
        groupsData.postValue(groups)
        checkedData.postValue(true)
        countData.postValue(getAllUsers().size)
    }

    /**
     * Returns an empty list when no groups have been loaded yet.
     */
    fun getAllUsers(): List<TagUsers> {
        val set = mutableSetOf<TagUsers>()
        groupsData.value?.forEach {
            set.addAll(it.users)
        }
        return set.toList()
    }

    fun addUsers(addUsers: List<TagUsers>) {
        // Null if groupsLive has no value yet, in which case null is posted.
        val groups = groupsData.value?.addUsers(addUsers)
        groupsData.postValue(groups)
        // Posts the requested list as given, not only the users that were actually new.
        usersData.postValue(addUsers)
        countData.postValue(getAllUsers().size)
    }
}
