/*
 * Specialises the counting list for groups: the badge count is not stored but recounted on each
 * call by walking the group's students.
 */
package com.elmetec.teacher.adapter.create;

import android.content.Context;

import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.Student;

import java.util.ArrayList;

/**
 * 选择学生时左侧的班级列表，角标为班级中已选学生数
 */
public class GroupAdapter extends SelectCountAdapter<Group> {

    public GroupAdapter(Context context, ArrayList<Group> groups) {
        super(context, groups);
    }

    public void setGroups(ArrayList<Group> groups) {
        setItems(groups);
    }

    @Override
    String name(Group group) {
        return group.getName();
    }

    /**
     * For example, a group of three students with two marked selected gives 2, while an empty
     * group gives 0 and its badge is hidden.
     */
    @Override
    int selected(Group group) {
        int size = 0;
        for (Student student : group.getStudents()) {
            if (student.isSelect()) {
                size++;
            }
        }
        return size;
    }
}
