#!/usr/bin/env python3
"""Stand-in for the app's content server (the *.php scripts under the base URL stored in category_list.wu).

Written from the app's calls for tests and local runs; Python 3 standard library only.
Start: python3 stubs/server/server.py PORT  -> listens on 127.0.0.1:PORT and prints "ready".
At each start it loads seed.sql (beside this file) into a fresh in-memory SQLite database and answers
every request from that data and the request's form parameters.
"""
import datetime
import html
import json
import os
import re
import sqlite3
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.sql")

# Sync reply field -> content table, and whether DatabaseHelper.replaceAllData runs the field as one
# statement (True) or splits it on "rkk111" (False).
SYNC_FIELDS = [
    ("ProjectsQueries", "projects", True),
    ("CategoriesQueries", "category_master", False),
    ("QuestionsQueries", "question_master", False),
    ("OneLinearQuestionsQueries", "single_question_master", False),
    ("NotesSubjectsQueries", "practice_notes_subjects", True),
    ("NotesCategoriesQueries", "practice_notes_category", True),
    ("NotesSubCategoriesQueries", "practice_notes_sub_category", False),
    ("PracticeTrickSubjectQueries", "practice_trick_subjects", True),
    ("PracticeTricksQueries", "practice_tricks", False),
]

QUESTION_COLUMNS = "question, option_a, option_b, option_c, option_d, answer, solution, id AS question_id"

db = sqlite3.connect(":memory:", check_same_thread=False)
db.row_factory = sqlite3.Row
lock = threading.Lock()


def rows(sql, params=()):
    return [dict(row) for row in db.execute(sql, params)]


def as_int(text):
    try:
        return int(text)
    except (TypeError, ValueError):
        return None


def reply(status, message, **fields):
    return dict(status=status, message=message, **fields)


def sql_literal(value):
    if value is None:
        return "NULL"
    if isinstance(value, (int, float)):
        return str(value)
    return "'" + str(value).replace("'", "''") + "'"


def insert_sql(table, columns, values):
    return "INSERT INTO %s (%s) VALUES %s" % (
        table, ", ".join(columns),
        ", ".join("(" + ", ".join(sql_literal(v) for v in row) + ")" for row in values))


def synchronize_data(params):
    result = reply("Success", "Data is ready.")
    for field, table, single in SYNC_FIELDS:
        cursor = db.execute("SELECT * FROM %s ORDER BY id" % table)
        columns = [d[0] for d in cursor.description]
        values = cursor.fetchall()
        if not values:
            result[field] = ""
        elif single:
            result[field] = insert_sql(table, columns, values)
        else:
            result[field] = "rkk111".join(insert_sql(table, columns, [row]) for row in values)
    return result


def prepare_data(params):
    settings = {r["name"]: r["value"] for r in rows("SELECT name, value FROM app_setting")}
    result = reply("Success", settings.get("message", ""), welcome_message=settings.get("welcome_message", ""))
    dialogs = {r.pop("name"): r for r in rows("SELECT * FROM app_dialog")}
    for name in ("update_alert", "rate_alert", "dialog_box", "dialog_share"):
        dialog = dialogs.get(name)
        # The app parses each of these with new JSONObject(getString(name)), or skips it when "".
        result[name] = json.dumps({k: v for k, v in dialog.items() if v is not None}) if dialog else ""
    return result


def count_view(kind, table, item_id):
    item_id = as_int(item_id)
    if item_id is None or not rows("SELECT id FROM %s WHERE id = ?" % table, (item_id,)):
        return reply("NoData", "No such %s." % kind)
    db.execute("INSERT INTO view_count (kind, item_id, views) VALUES (?, ?, 1) "
               "ON CONFLICT (kind, item_id) DO UPDATE SET views = views + 1", (kind, item_id))
    views = rows("SELECT views FROM view_count WHERE kind = ? AND item_id = ?", (kind, item_id))[0]["views"]
    return reply("Success", "View counted.", views=views)


def notes_view(params):
    return count_view("note", "practice_notes_sub_category", params.get("notes_id"))


def trick_view(params):
    return count_view("trick", "practice_tricks", params.get("trick_id"))


def current_affairs(params):
    results = rows("SELECT m.id, m.month_name, COUNT(q.id) AS total_questions, m.month_string "
                   "FROM ca_month m JOIN ca_question q ON q.month_id = m.id "
                   "GROUP BY m.id ORDER BY m.month_string DESC")
    if not results:
        return reply("NoData", "No current affairs yet.")
    return reply("Success", "", results=results)


def current_affair_questions(params):
    results = rows("SELECT q.id, q.question, q.question_date FROM ca_question q "
                   "JOIN ca_month m ON m.id = q.month_id WHERE m.month_string = ? "
                   "ORDER BY q.question_date DESC, q.id DESC", (params.get("month_string"),))
    if not results:
        return reply("NoData", "No questions for this month.")
    return reply("Success", "", results=results)


def current_affair_question_detail(params):
    results = rows("SELECT " + QUESTION_COLUMNS + " FROM ca_question WHERE id = ?", (as_int(params.get("ca_id")),))
    if not results:
        return reply("NoData", "No such question.")
    return reply("Success", "", results=results)


def daily_questions(params):
    try:
        day = datetime.datetime.strptime(params.get("questionDate", ""), "%Y-%m-%d").date()
    except ValueError:
        return reply("Failed", "Invalid questionDate: %s" % params.get("questionDate"))
    offset = (datetime.date.today() - day).days
    results = rows("SELECT " + QUESTION_COLUMNS + " FROM daily_question WHERE day_offset = ? ORDER BY id", (offset,))
    if not results:
        return reply("NoQuestions", "No questions for %s." % day.isoformat())
    return reply("Success", "", results=results)


def daily_quiz(params):
    results = rows("SELECT z.id, z.quiz_name, COUNT(q.id) AS total_questions "
                   "FROM daily_quiz z JOIN daily_quiz_question q ON q.quiz_id = z.id "
                   "GROUP BY z.id ORDER BY z.id DESC")
    if not results:
        return reply("NoData", "No quiz yet.")
    return reply("Success", "", results=results)


def daily_quiz_questions(params):
    results = rows("SELECT " + QUESTION_COLUMNS + " FROM daily_quiz_question WHERE quiz_id = ? ORDER BY id",
                   (as_int(params.get("quiz_id")),))
    if not results:
        return reply("NoData", "No such quiz.")
    return reply("Success", "", results=results)


def daily_quiz_solution_questions(params):
    # The app sends the ids as List.toString() gives them ("[12, 15, 19]"); plain "12,15,19" works too.
    ids = [int(i) for i in re.findall(r"\d+", params.get("quiz_question_ids", ""))]
    found = {r["question_id"]: r for r in rows(
        "SELECT " + QUESTION_COLUMNS + " FROM daily_quiz_question WHERE id IN (%s)" % ", ".join("?" * len(ids)), ids)}
    # Same order as asked: the app pairs the results with the given answers by index.
    results = [found[i] for i in ids if i in found]
    if not results:
        return reply("NoData", "No such questions.")
    return reply("Success", "", results=results)


def syllabus_page():
    units = rows("SELECT unit, topics FROM syllabus ORDER BY id")
    if not units:
        return 404, "<html><head><title>No syllabus</title></head><body></body></html>"
    body = "".join("<h3>%s</h3><p>%s</p>" % (html.escape(u["unit"]), html.escape(u["topics"])) for u in units)
    return 200, ('<html><head><meta charset="utf-8"><title>Syllabus</title></head>'
                 "<body><h2>Physics Syllabus</h2>%s</body></html>" % body)


SCRIPTS = {
    "/synchronize_data_sw.php": synchronize_data,
    "/prepare_data.php": prepare_data,
    "/notes_view.php": notes_view,
    "/trick_view.php": trick_view,
    "/current_affairs.php": current_affairs,
    "/current_affair_questions.php": current_affair_questions,
    "/current_affair_question_detail.php": current_affair_question_detail,
    "/daily_questions.php": daily_questions,
    "/daily_quiz.php": daily_quiz,
    "/daily_quiz_questions.php": daily_quiz_questions,
    "/daily_quiz_solution_questions.php": daily_quiz_solution_questions,
}


def known_category(code):
    return bool(rows("SELECT code FROM app_category WHERE code = ?", (code,)))


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        self.answer(url.path, {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        self.answer(urlsplit(self.path).path, {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})

    def answer(self, path, params):
        with lock:
            if path == "/syllabus.php":
                # The app loads this page in a WebView (GET, no parameters).
                if "category_code" in params and not known_category(params["category_code"]):
                    status, page = 404, "<html><head><title>Unknown category</title></head><body></body></html>"
                else:
                    status, page = syllabus_page()
                return self.send(status, "text/html; charset=utf-8", page)
            script = SCRIPTS.get(path)
            code = params.get("category_code", "")
            if script is None or self.command != "POST":
                result = reply("Failed", "Unknown script.")
            elif not known_category(code):
                result = reply("Failed", "Unknown category code: %s" % code)
            else:
                result = script(params)
        self.send(200 if script else 404, "application/json; charset=utf-8", json.dumps(result))

    def send(self, code, content_type, text):
        data = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    with open(SEED, encoding="utf-8") as seed:
        db.executescript(seed.read())
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.daemon_threads = True
    print("ready", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
