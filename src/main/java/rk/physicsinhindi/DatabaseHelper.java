/*
 * Wraps one SQLite file that ships in the app's assets and reads and writes the tables named in
 * its queries: projects, categories, questions, notes, tricks, and the user's saved items and play
 * records. openCopiedDatabase copies the asset file into the databases folder when it is missing.
 * onCreate builds nothing, so every query relies on the tables arriving with that copy.
 * replaceAllData wipes the content tables and refills them from SQL text in one transaction. The
 * load and count methods then map rows by column position into Topic and ChapterItem lists, while
 * the save, delete and is* methods keep per-user rows such as saved questions, saved tricks and
 * played quizzes.
 */
package rk.physicsinhindi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Used for asset access, the data directory and database path, deleting the database file, and
     * the error toast in replaceAllData.
     */
    final Context context;



    public DatabaseHelper(Context context) {
        // The helper compares version 5 with the version stored in the file when it opens it. A
        // lower stored version, for example 4, makes SQLiteOpenHelper call onUpgrade before the
        // database is handed out.
        super(context, "my_database.sqlite", null, 5);
        this.context = context;



    }

    /**
     * copyDatabaseFromAssets writes to the path built here, while openCopiedDatabase checks
     * existence through getDatabasePath. Both must name the same file, or the existence check
     * keeps failing and the copy runs again on every open.
     */
    private String getDbPath(){

        return context.getApplicationInfo().dataDir + "/databases/my_database.sqlite";
    }

    /**
     * Creates no tables, so every query in this class assumes the tables already exist in the
     * file, as placed there by the asset copy.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only question_master rows are removed. Schema, content tables and user rows such as saved
     * questions and scores stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DELETE FROM question_master");

    }

    /**
     * Adds one row per call without looking for an existing one, while getCategoryName and
     * getCategoryExtra only ever read the row whose id is 1. Closing the connection afterwards
     * means the next call through this helper reopens it.
     */
    public void insertCategoryList(String category_code, String wu){
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("category_code", category_code);
        values.put("wu", wu);

        database.insert("category_list", null, values);
        database.close();

    }


    /**
     * Returns column 1 of the row with id 1, or the empty string when no such row exists. The
     * column is picked by position, so it depends on the table's column order.
     */
    public String getCategoryName(){

        String val = "";

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM category_list WHERE id=1", null);
        if (cursor != null){
            if(cursor.getCount()>0){
                if (cursor.moveToFirst()) {
                    val = cursor.getString(1);
                }
            }

            cursor.close();
        }

        return val;

    }



    /**
     * Same lookup as getCategoryName but returns column 2 of that row, again the empty string when
     * the row is missing.
     */
    public String getCategoryExtra(){

        String val = "";

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM category_list WHERE id=1", null);
        if (cursor != null){
            if(cursor.getCount()>0){
                if (cursor.moveToFirst()) {
                    val = cursor.getString(2);
                }
            }

            cursor.close();
        }

        return val;

    }


    // Multi-statement arguments hold several queries separated by "rkk111".
    public void replaceAllData(String projects, String category_master, String question_master, String single_question_master, String practice_notes_subjects, String practice_notes_category, String practice_notes_sub_category, String practice_trick_subjects, String practice_tricks)
    {



        // Every content table is cleared before anything is inserted, so no row from earlier data
        // survives a committed refresh. An empty argument skips its inserts, which leaves that
        // table empty rather than keeping its old rows.
        SQLiteDatabase db = this.getWritableDatabase();


        // One transaction: a failing statement leaves every table as it was before the refresh.
        db.beginTransaction();
        try {

            // my_questions, my_tricks, quiz_level, daily_quiz_play and current_affairs_play are
            // not among the deletes, so saved items, scores and play records outlive a refresh.
            db.execSQL("DELETE FROM projects;");
            db.execSQL("DELETE FROM category_master;");


            db.execSQL("DELETE FROM question_master;");
            db.execSQL("DELETE FROM single_question_master;");

            db.execSQL("DELETE FROM practice_notes_subjects;");
            db.execSQL("DELETE FROM practice_notes_category;");
            db.execSQL("DELETE FROM practice_notes_sub_category;");

            db.execSQL("DELETE FROM practice_trick_subjects;");
            db.execSQL("DELETE FROM practice_tricks;");

            // This argument and practice_notes_subjects, practice_notes_category and
            // practice_trick_subjects each run as one statement. A null argument throws
            // NullPointerException at equals; the catch below does not take it, but finally still
            // ends the transaction without commit.
            if(!projects.equals("")){
                db.execSQL(projects);
            }


            if(!category_master.equals(""))
            {

                // Each piece of the split goes to its own execSQL call, in order: text holding
                // three statements between two separators gives three calls. A trailing separator
                // adds no empty piece, because split drops trailing empty strings.
                String[] queryArr = category_master.split("rkk111");

                for (String query : queryArr)
                {
                    db.execSQL(query);
                }

            }


            if(!practice_notes_subjects.equals("")){
                db.execSQL(practice_notes_subjects);
            }


            if(!practice_notes_category.equals("")){
                db.execSQL(practice_notes_category);
            }


            if(!practice_notes_sub_category.equals(""))
            {

                String[] queryArr = practice_notes_sub_category.split("rkk111");

                for (String query : queryArr)
                {
                    db.execSQL(query);
                }

            }


            if(!practice_trick_subjects.equals("")){
                db.execSQL(practice_trick_subjects);
            }


            if(!practice_tricks.equals(""))
            {

                String[] queryArr = practice_tricks.split("rkk111");

                for (String query : queryArr)
                {
                    db.execSQL(query);
                }

            }


            // Questions run after projects, categories, notes and tricks, so question_master, the
            // third parameter, is executed eighth and single_question_master last.
            if(!question_master.equals(""))
            {

                String[] queryArr = question_master.split("rkk111");

                for (String query : queryArr)
                {
                    db.execSQL(query);
                }

            }



            if(!single_question_master.equals(""))
            {

                String[] queryArr = single_question_master.split("rkk111");

                for (String query : queryArr)
                {
                    db.execSQL(query);
                }

            }

            // Reached only when every statement succeeded. Without this mark, endTransaction rolls
            // back the deletes as well as the inserts.
            db.setTransactionSuccessful();

        } catch(SQLException x){


            // The exception is only shown in this toast and not rethrown. The caller returns
            // normally and cannot tell a rolled-back refresh from a committed one.
            Toast.makeText(context,"exception:"+x,Toast.LENGTH_SHORT).show();



        } finally {
            // Runs on every path: it commits when the success mark was set and rolls back
            // otherwise. Exceptions other than SQLException still propagate after it.
            db.endTransaction();
        }

    }



    /**
     * Returns a connection opened straight from the file, separate from the helper's own, so
     * onCreate and onUpgrade never run for it and the caller must close it. The asset copy happens
     * only when the file is absent, for instance on first launch or after deleteDatabaseFile.
     */
    public SQLiteDatabase openCopiedDatabase()
    {

        File targetDataBase = context.getDatabasePath("my_database.sqlite");

        if(!targetDataBase.exists())
        {
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // A failed copy reaches the caller as an unchecked RuntimeException with the
                // IOException as its cause, so callers need not declare IOException.
                throw new RuntimeException("Error creating source database", e);
            }

        }



        // NO_LOCALIZED_COLLATORS skips the locale collator setup. CREATE_IF_NECESSARY lets the
        // open create the file if it is still absent at this point.
        return SQLiteDatabase.openDatabase(targetDataBase.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY );

    }


    /**
     * Overwrites any file already at the target path and does no existence check of its own;
     * openCopiedDatabase supplies that check. When the databases folder can neither be found nor
     * created, nothing is written and no error is raised.
     */
    public void copyDatabaseFromAssets() throws IOException
    {

        InputStream mInput = context.getAssets().open("my_database.sqlite");
        String outFileName = getDbPath();
        File f = new File(context.getApplicationInfo().dataDir + "/databases/");
        boolean exists = f.exists();

        // Copy only if the databases folder exists or could be created
        if (!exists ? f.mkdir() : exists)
        {
            OutputStream mOutput = new FileOutputStream(outFileName);
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset.
            // A 2500-byte asset could take reads of 1024, 1024 and 452 bytes.
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0)
                mOutput.write(mBuffer, 0, mLength);
            mOutput.flush();
            mOutput.close();
        }

        // The asset stream is closed whether or not the folder check let the copy run.
        mInput.close();


    }



    /**
     * Appends one score row per call. loadQuizLevels later returns these scores as text, in the
     * order the query yields them.
     */
    public void saveQuizLevelScore(int quiz_level_score){
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("quiz_level_score", quiz_level_score);
        database.insert("quiz_level", null, values);
        database.close();
    }

    /**
     * Stores the question id as given, and loadMyQuestionIds reads it back from column 1 of
     * my_questions.
     */
    public void saveMyQuestion(String question_id){
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_id", question_id);
        database.insert("my_questions", null, values);
        database.close();
    }



    /**
     * Removes every my_questions row carrying this id, so a question saved twice is cleared by a
     * single call.
     */
    public void deleteMyQuestion(String question_id){
        SQLiteDatabase database = this.getReadableDatabase();
        database.delete("my_questions","question_id = ?",new String[] {String.valueOf(question_id)});
        database.close();
    }






    /**
     * Counts by stepping through every row instead of asking SQL for a count. The result equals
     * the table's row count and is 0 for an empty table.
     */
    public int countCategories() {

        int count = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM category_list", null);


        while (cursor.moveToNext()) {
            count = count+1;
        }

        cursor.close();

        return count;

    }






    /**
     * Same row-stepping count over question_master, covering every category.
     */
    public int countQuestions() {

        int count = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM question_master", null);


        while (cursor.moveToNext()) {
            count = count+1;
        }

        cursor.close();

        return count;

    }

    /**
     * A category_id of 0 counts all questions, and any other value filters; 4, for example, adds
     * WHERE category_id IN ( 4 ). loadQuestionPageByCategory follows the same rule for 0, so both
     * see the same set of rows.
     */
    public int countQuestionsByCategory(int category_id) {

        String sql = "SELECT * FROM question_master";

        if (category_id != 0)
            sql = sql + " WHERE category_id IN ( "+category_id+" )";




        int count = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);


        while (cursor.moveToNext()) {
            count = count+1;
        }

        cursor.close();

        return count;

    }




    /**
     * Counts the rows that loadSingleQuestions pages through.
     */
    public int countSingleQuestions() {

        int count = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM single_question_master", null);


        while (cursor.moveToNext()) {
            count = count+1;
        }

        cursor.close();

        return count;

    }



    /**
     * Returns column 1 of each quiz_level row as text, so a stored score of 7 comes back as "7".
     * An empty table gives an empty list, because moveToFirst fails and the loop never runs.
     */
    public List<String> loadQuizLevels(){

        List<String> scores= new ArrayList<String>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM quiz_level";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {
                scores.add(cursor.getString(1));


            } while (cursor.moveToNext());
        }

        cursor.close();



        return scores;



    }




    /**
     * isTrickSaved, loadSubjectsWithSavedTricks and loadSavedTricksBySubject all match
     * my_tricks.trick_id against practice_tricks ids.
     */
    public void saveMyTrick(String trick_id){
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("trick_id", trick_id);
        database.insert("my_tricks", null, values);
        database.close();
    }



    /**
     * Removes every matching row, so isTrickSaved returns false for this id afterwards.
     */
    public void deleteMyTrick(String trick_id){
        SQLiteDatabase database = this.getReadableDatabase();
        database.delete("my_tricks","trick_id = ?",new String[] {String.valueOf(trick_id)});
        database.close();
    }


    /**
     * After this, openCopiedDatabase finds no file and copies a fresh one from assets. That drops
     * saved questions, saved tricks, scores and play records along with the content.
     */
    public void deleteDatabaseFile() {

        context.deleteDatabase("my_database.sqlite");


    }



    /**
     * Column 0 is parsed from text into the id and column 1 becomes the name. A null or
     * non-numeric id throws NumberFormatException and aborts the whole list.
     */
    public List<Topic> loadTrickSubjects(){

        List<Topic> subjects= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_trick_subjects";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                    Topic item = new Topic();
                    item.setId(Integer.parseInt(cursor.getString(0)));
                    item.setName(cursor.getString(1));
                    subjects.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return subjects;



    }


    /**
     * The id is pasted into the SQL as a number. Each matching subject becomes a ChapterItem that
     * carries only its column-1 name as subtitle.
     */
    public List<ChapterItem> loadTrickSubjectNames(int id){

        List<ChapterItem> names= new ArrayList<ChapterItem>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_trick_subjects WHERE id="+id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                ChapterItem item = new ChapterItem();
                item.setSubtitle(cursor.getString(1));
                names.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return names;



    }




    /**
     * project_id is pasted into the SQL text unquoted, so it must be a numeric literal such as
     * "3". The name comes from column 2, skipping column 1.
     */
    public List<Topic> loadNotesCategories(String project_id){

        List<Topic> subjects= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_notes_category WHERE project_id="+project_id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(2));
                subjects.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return subjects;



    }


    /**
     * Lists every notes subject, with column 0 as id and column 1 as name.
     */
    public List<Topic> loadNotesSubjects(){

        List<Topic> subjects= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_notes_subjects";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(1));
                subjects.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return subjects;



    }



    /**
     * Reads the sub-categories of one notes category, taking the name from column 3 and the
     * description from column 4; columns 1 and 2 are not read.
     */
    public List<Topic> loadNotesSubCategories(int category_id){

        List<Topic> category_subs= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_notes_sub_category WHERE category_id="+category_id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(3));
                item.setDescription(cursor.getString(4));
                category_subs.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return category_subs;



    }



    /**
     * Same rows and mapping as loadNotesSubCategories, except the description stays unset.
     */
    public List<Topic> loadNotesSubCategoryNames(int category_id){

        List<Topic> category_subs= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_notes_sub_category WHERE category_id="+category_id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(3));
                category_subs.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return category_subs;



    }



    /**
     * subject_id is pasted in unquoted and must be numeric. Each trick keeps only its id and
     * column-1 name, while loadTricks returns the full row for a single id.
     */
    public List<Topic> loadTricksBySubject(String subject_id){

        List<Topic> category_subs= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_tricks WHERE subject_id="+subject_id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(1));
                category_subs.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return category_subs;



    }


    /**
     * Follows saved trick ids to their tricks and then to those tricks' subjects. Subjects without
     * a saved trick are left out, and a subject with several saved tricks still appears once,
     * since IN only tests membership.
     */
    public List<Topic> loadSubjectsWithSavedTricks(){

        List<Topic> category_subs= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        // The ORDER BY sits inside the IN list and does not order the result, which comes back in
        // whatever order the outer scan gives.
        String selectQuery = "SELECT  * FROM  practice_trick_subjects WHERE id IN (SELECT  subject_id FROM  practice_tricks WHERE id IN (SELECT trick_id FROM my_tricks) ORDER BY id ASC)";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(1));
                category_subs.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return category_subs;



    }

    /**
     * Like loadTricksBySubject, but keeps only tricks that appear in my_tricks, sorted by
     * ascending id.
     */
    public List<Topic> loadSavedTricksBySubject(String subject_id){

        List<Topic> category_subs= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_tricks WHERE subject_id="+subject_id+" AND id IN (SELECT trick_id FROM my_tricks) ORDER BY id ASC";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(1));
                category_subs.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return category_subs;



    }


    /**
     * Column 0, the trick id, goes into level, and columns 1 to 4 go into subtitle, description,
     * url and author.
     */
    public List<ChapterItem> loadTricks(int trick_id){

        List<ChapterItem> category_subs= new ArrayList<ChapterItem>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  practice_tricks WHERE id="+trick_id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                ChapterItem item = new ChapterItem();
                item.setLevel(Integer.parseInt(cursor.getString(0)));
                item.setSubtitle(cursor.getString(1));
                item.setDescription(cursor.getString(2));
                item.setUrl(cursor.getString(3));
                item.setAuthor(cursor.getString(4));
                category_subs.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return category_subs;



    }



    /**
     * project_id is pasted unquoted and must be numeric. Each category keeps its column-0 id and
     * column-1 name.
     */
    public List<Topic> loadCategories(String project_id){

        List<Topic> categories= new ArrayList<Topic>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM category_master where project_id="+project_id;


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                Topic item = new Topic();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setName(cursor.getString(1));
                categories.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return categories;



    }


    /**
     * The inner query picks up to 10 random questions and the outer one re-sorts them by
     * descending id. Each call draws a new set in a stable order, and a table with fewer than 10
     * rows returns all of them.
     */
    public List<ChapterItem> loadRandomQuestions(){

        List<ChapterItem> items= new ArrayList<ChapterItem>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT * FROM (SELECT * FROM question_master ORDER BY RANDOM() LIMIT 10) AS question_master ORDER BY id DESC";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                ChapterItem item = new ChapterItem();
                // Column layout shared by every question loader here: column 0 (the id) into
                // level, columns 2 to 8 into the text fields, and column 13 into position. Columns
                // 1 and 9 to 12 are not read, and each row needs at least 14 columns.
                item.setLevel(Integer.parseInt(cursor.getString(0)));
                item.setTitle(cursor.getString(2));
                item.setSubtitle(cursor.getString(3));
                item.setDescription(cursor.getString(4));
                item.setUrl(cursor.getString(5));
                item.setAuthor(cursor.getString(6));
                item.setImageUrl(cursor.getString(7));
                item.setDate(cursor.getString(8));
                item.setPosition(cursor.getInt(13));
                items.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return items;



    }


    /**
     * Keeps projects whose project_type is 'parameter'. Column 0 becomes level, column 1 subtitle
     * and column 3 description, skipping column 2.
     */
    public List<ChapterItem> loadParameterProjects(){

        List<ChapterItem> categories= new ArrayList<ChapterItem>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  projects where project_type='parameter'";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                ChapterItem item = new ChapterItem();
                item.setLevel(Integer.parseInt(cursor.getString(0)));
                item.setSubtitle(cursor.getString(1));
                item.setDescription(cursor.getString(3));

                categories.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return categories;



    }





    /**
     * ids goes into the IN list as given, so it must be a comma-separated list of numbers: "3,7"
     * gives id IN (3,7). Only projects typed 'subject' are kept.
     */
    public List<ChapterItem> loadSubjectProjects(String ids){

        List<ChapterItem> categories= new ArrayList<ChapterItem>();


        SQLiteDatabase database = this.getReadableDatabase();


        String selectQuery = "SELECT  * FROM  projects where project_type='subject' AND id IN ("+ids+")";


        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                ChapterItem item = new ChapterItem();
                item.setLevel(Integer.parseInt(cursor.getString(0)));
                item.setSubtitle(cursor.getString(1));
                item.setDescription(cursor.getString(3));

                categories.add(item);


            } while (cursor.moveToNext());
        }

        cursor.close();



        return categories;



    }





    /**
     * Returns column 1 of every my_questions row as text, one entry per row, in the order the
     * query yields them.
     */
    public List<String> loadMyQuestionIds() {

        List<String> ids = new ArrayList<String>();

        String selectQuery = "SELECT  * FROM my_questions";


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {


                ids.add(c.getString(1));



            } while (c.moveToNext());
        }


        c.close();

        return ids;

    }


    /**
     * n is a 1-based page number that is turned into a row offset before the query is built.
     */
    public List<ChapterItem> loadQuestionsPaged(int n, int limit) {

        List<ChapterItem> items = new ArrayList<ChapterItem>();

        // Page 1 starts at offset 0, and page 3 with limit 10 starts at offset 20, giving rows 21
        // to 30 by descending id.
        if (n!=1){
             n = (n-1)*limit;
        }else{
            n=0;
        }

        // SQLite's LIMIT offset,count form puts the offset first and the row count second.
        String selectQuery = "SELECT * FROM question_master ORDER BY id DESC LIMIT "+n+","+limit;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    ChapterItem item = new ChapterItem();
                    item.setLevel(Integer.parseInt(cursor.getString(0)));
                    item.setTitle(cursor.getString(2));
                    item.setSubtitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setUrl(cursor.getString(5));
                    item.setAuthor(cursor.getString(6));
                    item.setImageUrl(cursor.getString(7));
                    item.setDate(cursor.getString(8));
                    item.setPosition(cursor.getInt(13));
                    items.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }



        return items;

    }


    /**
     * Same 1-based paging and column mapping as loadQuestionsPaged, applied to
     * single_question_master, whose rows must also have at least 14 columns.
     */
    public List<ChapterItem> loadSingleQuestions(int n, int limit) {

        List<ChapterItem> items = new ArrayList<ChapterItem>();

        if (n!=1){
            n = (n-1)*limit;
        }else{
            n=0;
        }

        String selectQuery = "SELECT * FROM single_question_master ORDER BY id DESC LIMIT "+n+","+limit;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    ChapterItem item = new ChapterItem();
                    item.setLevel(Integer.parseInt(cursor.getString(0)));
                    item.setTitle(cursor.getString(2));
                    item.setSubtitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setUrl(cursor.getString(5));
                    item.setAuthor(cursor.getString(6));
                    item.setImageUrl(cursor.getString(7));
                    item.setDate(cursor.getString(8));
                    item.setPosition(cursor.getInt(13));
                    items.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }



        return items;

    }


    /**
     * ids goes straight into the IN list, so it must be a comma-separated list such as "12,5,9".
     * Results come back by descending id, 12, 9, 5 here, whatever the order in the argument.
     */
    public List<ChapterItem> loadQuestionsByIds(String ids) {

        List<ChapterItem> items = new ArrayList<ChapterItem>();


        String selectQuery = "SELECT * FROM question_master WHERE id IN ( "+ids+" ) ORDER BY id DESC";


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    ChapterItem item = new ChapterItem();
                    item.setLevel(Integer.parseInt(cursor.getString(0)));
                    item.setTitle(cursor.getString(2));
                    item.setSubtitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setUrl(cursor.getString(5));
                    item.setAuthor(cursor.getString(6));
                    item.setImageUrl(cursor.getString(7));
                    item.setDate(cursor.getString(8));
                    item.setPosition(cursor.getInt(13));
                    items.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }



        return items;

    }



    /**
     * Matches and sorts on question_id instead of id. Each value in ids must be written as an SQL
     * literal that matches how that column stores it.
     */
    public List<ChapterItem> loadQuestionsByQuestionIds(String ids) {

        List<ChapterItem> items = new ArrayList<ChapterItem>();


        String selectQuery = "SELECT * FROM question_master WHERE question_id IN ( "+ids+" ) ORDER BY question_id DESC";


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    ChapterItem item = new ChapterItem();
                    item.setLevel(Integer.parseInt(cursor.getString(0)));
                    item.setTitle(cursor.getString(2));
                    item.setSubtitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setUrl(cursor.getString(5));
                    item.setAuthor(cursor.getString(6));
                    item.setImageUrl(cursor.getString(7));
                    item.setDate(cursor.getString(8));
                    item.setPosition(cursor.getInt(13));
                    items.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }



        return items;

    }


    /**
     * Same 1-based paging over question_master: page 2 with limit 20 reads 20 rows from offset 20.
     */
    public List<ChapterItem> loadQuestionPage(int n, int limit) {

        List<ChapterItem> items = new ArrayList<ChapterItem>();

        if (n!=1){
            n = (n-1)*limit;
        }else{
            n=0;
        }

        String selectQuery = "SELECT * FROM question_master ORDER BY id DESC LIMIT "+n+","+limit;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    ChapterItem item = new ChapterItem();
                    item.setLevel(Integer.parseInt(cursor.getString(0)));
                    item.setTitle(cursor.getString(2));
                    item.setSubtitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setUrl(cursor.getString(5));
                    item.setAuthor(cursor.getString(6));
                    item.setImageUrl(cursor.getString(7));
                    item.setDate(cursor.getString(8));
                    item.setPosition(cursor.getInt(13));
                    items.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }



        return items;

    }

    /**
     * Here n is a 0-based page index: n 0 reads from offset 0, and n 2 with limit 10 reads from
     * offset 20. loadQuestionsPaged uses 1-based pages, so the same n reaches different rows in
     * the two methods.
     */
    public List<ChapterItem> loadQuestionPageByCategory(int category_id, int n, int limit) {

        List<ChapterItem> items = new ArrayList<ChapterItem>();

        if (n==0){
            n=0;
        }else{
            n = n*limit;
        }



        String selectQuery = "SELECT * FROM question_master ORDER BY id DESC LIMIT "+n+","+limit;


        // A category_id of 0 keeps the unfiltered query, matching the rule in
        // countQuestionsByCategory.
        if (category_id != 0)
            selectQuery = "SELECT * FROM question_master WHERE category_id IN ( "+category_id+" ) ORDER BY id DESC LIMIT "+n+","+limit;






        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    ChapterItem item = new ChapterItem();
                    item.setLevel(Integer.parseInt(cursor.getString(0)));
                    item.setTitle(cursor.getString(2));
                    item.setSubtitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setUrl(cursor.getString(5));
                    item.setAuthor(cursor.getString(6));
                    item.setImageUrl(cursor.getString(7));
                    item.setDate(cursor.getString(8));
                    item.setPosition(cursor.getInt(13));
                    items.add(item);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }



        return items;

    }


    /**
     * True when at least one my_tricks row holds this trick id. It turns true after saveMyTrick
     * and false once deleteMyTrick has removed every copy.
     */
    public boolean isTrickSaved(int trick_id) {


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM my_tricks WHERE trick_id="+trick_id, null);

        boolean found = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return found;

    }

    /**
     * True once saveDailyQuizPlay has stored this quiz id, however many times it was stored.
     */
    public boolean isDailyQuizPlayed(int quiz_id) {


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM daily_quiz_play WHERE quiz_id="+quiz_id, null);

        boolean found = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return found;

    }


    /**
     * True once saveCurrentAffairPlay has stored this id.
     */
    public boolean isCurrentAffairPlayed(int ca_id) {


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM current_affairs_play WHERE ca_id="+ca_id, null);

        boolean found = (cursor != null && cursor.getCount() > 0);
        if (cursor != null)
            cursor.close();
        return found;

    }




    /**
     * Appends a play record without checking for an earlier one. isDailyQuizPlayed only asks
     * whether any row exists, so a repeated save does not change its answer.
     */
    public void saveDailyQuizPlay(String quiz_id){
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("quiz_id", quiz_id);
        database.insert("daily_quiz_play", null, values);
        database.close();
    }


    /**
     * Appends a play record for isCurrentAffairPlayed without checking for an earlier one. A
     * repeat adds a row but does not change that method's answer.
     */
    public void saveCurrentAffairPlay(String ca_id){
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("ca_id", ca_id);
        database.insert("current_affairs_play", null, values);
        database.close();
    }




}
