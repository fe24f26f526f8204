package comp523.androidbeaconsattendance;

/**
 * The instructor's course screen, opened from CourseListActivity with the course key in
 * INSTRUCTOR_COURSE_ID_NAME; otherwise the same screen as MainActivity.
 */
public class MainActivityInstructor extends MainActivity {

    @Override
    protected String courseIdExtra() {
        return "INSTRUCTOR_COURSE_ID_NAME";
    }
}
