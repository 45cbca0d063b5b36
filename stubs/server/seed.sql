-- Seed data of the stand-in for the app's content server (stubs/server/server.py).
-- Made-up Physics content. server.py loads this file into a fresh in-memory SQLite database at each start.

-- Category codes the server serves (any other category_code is refused).
CREATE TABLE app_category (code TEXT PRIMARY KEY, name TEXT);
INSERT INTO app_category VALUES ('physics', 'Physics in Hindi');

-- prepare_data.php: home messages, and the dialogs (one row each; the columns that are not NULL are sent).
CREATE TABLE app_setting (name TEXT PRIMARY KEY, value TEXT);
INSERT INTO app_setting VALUES
('message', 'आज का सुझाव: <b>गति के समीकरण</b> दोहराएँ। Today''s tip: revise the equations of motion.'),
('welcome_message', 'Welcome to <b>Physics in Hindi</b>! भौतिकी सीखें, अभ्यास करें।');
CREATE TABLE app_dialog (name TEXT PRIMARY KEY, type TEXT, title TEXT, message TEXT, btn1 TEXT, btn2 TEXT, btn3 TEXT, share TEXT);
INSERT INTO app_dialog VALUES
('update_alert', NULL, 'Update available', 'A new version of the app is available.', 'Later', 'Update', NULL, NULL),
('rate_alert', NULL, 'Rate us', 'If you like this app, please rate it.', 'Later', 'No, thanks', 'Rate now', NULL),
('dialog_box', 'type1', NULL, 'Press back again to exit.', 'No', 'Exit', NULL, NULL),
('dialog_share', NULL, 'Share the app', 'Share this app with your friends.', 'Later', 'Share', NULL, 'share-1');

-- Content tables, laid out as in the app's database; synchronize_data_sw.php sends their rows as SQL.
CREATE TABLE projects (id INTEGER PRIMARY KEY, name TEXT, project_type TEXT, sub_project_ids TEXT);
INSERT INTO projects VALUES
(1, 'कक्षा 11 (Class 11)', 'parameter', '3,4'),
(2, 'कक्षा 12 (Class 12)', 'parameter', '5,6'),
(3, 'यांत्रिकी (Mechanics)', 'subject', ''),
(4, 'ऊष्मा (Heat)', 'subject', ''),
(5, 'विद्युत (Electricity)', 'subject', ''),
(6, 'प्रकाश एवं आधुनिक भौतिकी (Optics)', 'subject', '');

CREATE TABLE category_master (id INTEGER PRIMARY KEY, name TEXT, project_id INTEGER);
INSERT INTO category_master VALUES
(1, 'गति (Motion)', 3),
(2, 'Newton''s Laws of Motion', 3),
(3, 'Heat and Temperature', 4),
(4, 'Thermodynamics', 4),
(5, 'Electric Current', 5),
(6, 'Magnetism', 5),
(7, 'Light and Reflection', 6),
(8, 'Atoms and Nuclei', 6);

CREATE TABLE question_master (id INTEGER PRIMARY KEY, category_id INTEGER, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, answer TEXT, solution TEXT, extra1 TEXT, extra2 TEXT, extra3 TEXT, extra4 TEXT, question_id INTEGER);
INSERT INTO question_master VALUES
(1, 1, 'SI unit of velocity?', 'm/s', 'm/s²', 'km', 'N', 'A', 'Velocity = displacement / time.', NULL, NULL, NULL, NULL, 1001),
(2, 1, 'SI unit of acceleration?', 'm/s', 'm/s²', 'N', 'J', 'B', 'Acceleration = change of velocity / time.', NULL, NULL, NULL, NULL, 1002),
(3, 1, 'वेग परिवर्तन की दर को क्या कहते हैं?', 'विस्थापन', 'चाल', 'त्वरण', 'संवेग', 'C', '<b>त्वरण</b> = वेग परिवर्तन / समय', NULL, NULL, NULL, NULL, 1003),
(4, 1, 'Slope of a distance-time graph gives?', 'acceleration', 'force', 'displacement', 'speed', 'D', 'Distance per unit time is speed.', NULL, NULL, NULL, NULL, 1004),
(5, 1, 'A body at rest has velocity?', 'zero', 'one', 'infinite', 'negative', 'A', 'It does not move.', NULL, NULL, NULL, NULL, 1005),
(6, 1, 'Displacement is a ___ quantity.', 'scalar', 'vector', 'dimensionless', 'fictitious', 'B', 'It has size and direction.', NULL, NULL, NULL, NULL, 1006),
(7, 1, 'Distance is a ___ quantity.', 'vector', 'tensor', 'scalar', 'complex', 'C', 'It has size only.', NULL, NULL, NULL, NULL, 1007),
(8, 1, 'Area under a velocity-time graph gives?', 'acceleration', 'speed', 'force', 'displacement', 'D', 'Velocity × time = displacement.', NULL, NULL, NULL, NULL, 1008),
(9, 1, 'A car covers 100 m in 10 s. Its speed?', '10 m/s', '1 m/s', '100 m/s', '1000 m/s', 'A', '100 / 10 = 10 m/s', NULL, NULL, NULL, NULL, 1009),
(10, 1, 'Free-fall acceleration near the Earth is about?', '1.6 m/s²', '9.8 m/s²', '98 m/s²', '0.98 m/s²', 'B', 'g ≈ 9.8 m/s²', NULL, NULL, NULL, NULL, 1010),
(11, 1, 'Uniform circular motion has constant?', 'velocity', 'acceleration vector', 'speed', 'displacement', 'C', 'The direction changes, the speed does not.', NULL, NULL, NULL, NULL, 1011),
(12, 1, 'v = u + at is the ___ equation of motion.', 'third', 'second', 'zeroth', 'first', 'D', 'It is the first equation.', NULL, NULL, NULL, NULL, 1012),
(13, 1, 's = ut + ½at² gives?', 'displacement', 'velocity', 'force', 'mass', 'A', 's is displacement.', NULL, NULL, NULL, NULL, 1013),
(14, 1, 'v² − u² = ?', '2at', '2as', 'as', 'a/s', 'B', 'Third equation of motion.', NULL, NULL, NULL, NULL, 1014),
(15, 1, '1 km/h equals?', '1 m/s', '3.6 m/s', '5/18 m/s', '18/5 m/s', 'C', '1000 m / 3600 s = 5/18 m/s', NULL, NULL, NULL, NULL, 1015),
(16, 1, 'Negative acceleration is called?', 'jerk', 'impulse', 'momentum', 'retardation', 'D', 'The body slows down.', NULL, NULL, NULL, NULL, 1016),
(17, 1, 'A stone falls from rest for 2 s (g = 10 m/s²). Its speed?', '20 m/s', '10 m/s', '5 m/s', '40 m/s', 'A', 'v = gt = 10 × 2', NULL, NULL, NULL, NULL, 1017),
(18, 1, 'The path of a projectile is a?', 'straight line', 'parabola', 'circle', 'spiral', 'B', 'Uniform x-motion with uniform y-acceleration.', NULL, NULL, NULL, NULL, 1018),
(19, 1, 'A projectile has maximum range at an angle of?', '30°', '60°', '45°', '90°', 'C', 'R = u² sin2θ / g is largest at 45°.', NULL, NULL, NULL, NULL, 1019),
(20, 1, 'At the highest point of a projectile the vertical velocity is?', 'maximum', 'equal to the horizontal', 'g', 'zero', 'D', 'It stops rising there.', NULL, NULL, NULL, NULL, 1020),
(21, 1, 'A car''s speedometer shows?', 'instantaneous speed', 'average speed', 'acceleration', 'distance', 'A', 'Speed at that moment.', NULL, NULL, NULL, NULL, 1021),
(22, 1, 'A car''s odometer shows?', 'speed', 'distance', 'time', 'fuel', 'B', 'Total distance travelled.', NULL, NULL, NULL, NULL, 1022),
(23, 2, 'Newton''s first law is also called the law of?', 'inertia', 'gravitation', 'energy', 'orbits', 'A', 'A body keeps its state unless a force acts.', NULL, NULL, NULL, NULL, 1023),
(24, 2, 'F = ma is Newton''s ___ law.', 'first', 'second', 'third', 'fourth', 'B', 'Second law.', NULL, NULL, NULL, NULL, 1024),
(25, 2, 'SI unit of force?', 'joule', 'watt', 'newton', 'pascal', 'C', '1 N = 1 kg m/s²', NULL, NULL, NULL, NULL, 1025),
(26, 2, 'A rocket works by Newton''s ___ law.', 'first', 'second', 'zeroth', 'third', 'D', 'Action and reaction.', NULL, NULL, NULL, NULL, 1026),
(27, 2, 'Momentum = ?', 'mass × velocity', 'mass × acceleration', 'force × time²', 'mass / velocity', 'A', 'p = mv', NULL, NULL, NULL, NULL, 1027),
(28, 2, '1 N = ?', '1 kg m/s', '1 kg m/s²', '1 g cm/s²', '1 kg/s', 'B', 'F = ma', NULL, NULL, NULL, NULL, 1028),
(29, 2, 'जड़त्व किस पर निर्भर करता है?', 'वेग', 'आयतन', 'द्रव्यमान', 'रंग', 'C', 'द्रव्यमान जड़त्व का माप है।', NULL, NULL, NULL, NULL, 1029),
(30, 2, 'Impulse equals the change in?', 'energy', 'velocity', 'power', 'momentum', 'D', 'J = Δp', NULL, NULL, NULL, NULL, 1030),
(31, 3, 'SI unit of temperature?', 'kelvin', 'celsius', 'fahrenheit', 'calorie', 'A', 'Kelvin is an SI base unit.', NULL, NULL, NULL, NULL, 1031),
(32, 3, 'At sea level water boils at?', '90 °C', '100 °C', '110 °C', '0 °C', 'B', 'At 1 atm.', NULL, NULL, NULL, NULL, 1032),
(33, 3, '−40 °C equals ___ °F.', '40', '0', '−40', '32', 'C', 'The two scales meet at −40.', NULL, NULL, NULL, NULL, 1033),
(34, 3, 'Heat crosses a vacuum by?', 'conduction', 'convection', 'evaporation', 'radiation', 'D', 'Radiation needs no medium.', NULL, NULL, NULL, NULL, 1034),
(35, 4, 'The first law of thermodynamics conserves?', 'energy', 'mass', 'momentum', 'charge', 'A', 'ΔQ = ΔU + ΔW', NULL, NULL, NULL, NULL, 1035),
(36, 4, 'In an isothermal process ___ stays constant.', 'pressure', 'temperature', 'volume', 'heat', 'B', 'Iso-thermal: same temperature.', NULL, NULL, NULL, NULL, 1036),
(37, 4, 'A process with no heat exchange is?', 'isobaric', 'isochoric', 'adiabatic', 'isothermal', 'C', 'ΔQ = 0', NULL, NULL, NULL, NULL, 1037),
(38, 4, 'A Carnot engine''s efficiency depends on?', 'the working substance', 'its size', 'the fuel', 'source and sink temperatures', 'D', 'η = 1 − T2/T1', NULL, NULL, NULL, NULL, 1038),
(39, 5, 'SI unit of electric current?', 'ampere', 'volt', 'ohm', 'coulomb', 'A', 'Ampere is an SI base unit.', NULL, NULL, NULL, NULL, 1039),
(40, 5, 'Ohm''s law: V = ?', 'I/R', 'IR', 'I²R', 'R/I', 'B', 'V = IR', NULL, NULL, NULL, NULL, 1040),
(41, 5, 'विद्युत प्रतिरोध का मात्रक?', 'वोल्ट', 'एम्पियर', 'ओम', 'वाट', 'C', 'R = V/I, मात्रक ओम।', NULL, NULL, NULL, NULL, 1041),
(42, 6, 'Like magnetic poles?', 'attract', 'do nothing', 'cancel', 'repel', 'D', 'Like poles repel.', NULL, NULL, NULL, NULL, 1042),
(43, 6, 'SI unit of magnetic field?', 'tesla', 'weber', 'henry', 'gauss', 'A', '1 T = 1 Wb/m²', NULL, NULL, NULL, NULL, 1043),
(44, 6, 'A compass needle points?', 'east-west', 'north-south', 'up-down', 'anywhere', 'B', 'Along the Earth''s field.', NULL, NULL, NULL, NULL, 1044),
(45, 7, 'Speed of light in vacuum is about?', '3×10⁵ m/s', '3×10⁶ m/s', '3×10⁸ m/s', '3×10¹⁰ m/s', 'C', 'c ≈ 3×10⁸ m/s', NULL, NULL, NULL, NULL, 1045),
(46, 7, 'The angle of incidence equals the angle of?', 'refraction', 'deviation', 'dispersion', 'reflection', 'D', 'Law of reflection.', NULL, NULL, NULL, NULL, 1046),
(47, 7, 'A plane mirror forms an image that is?', 'virtual and erect', 'real and inverted', 'real and erect', 'virtual and inverted', 'A', 'Behind the mirror, upright.', NULL, NULL, NULL, NULL, 1047),
(48, 8, 'The charge on an electron is?', 'positive', 'negative', 'zero', 'variable', 'B', '−1.6×10⁻¹⁹ C', NULL, NULL, NULL, NULL, 1048),
(49, 8, 'A nucleus holds?', 'electrons only', 'protons and electrons', 'protons and neutrons', 'photons', 'C', 'Nucleons: protons and neutrons.', NULL, NULL, NULL, NULL, 1049),
(50, 8, 'Who discovered the nucleus?', 'Bohr', 'Newton', 'Faraday', 'Rutherford', 'D', 'Gold foil experiment.', NULL, NULL, NULL, NULL, 1050);

-- One-liners: the app shows the option that the answer letter names.
CREATE TABLE single_question_master (id INTEGER PRIMARY KEY, category_id INTEGER, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, answer TEXT, solution TEXT, extra1 TEXT, extra2 TEXT, extra3 TEXT, extra4 TEXT, question_id INTEGER);
INSERT INTO single_question_master VALUES
(1, 2, 'Unit of work?', 'joule', 'watt', 'newton', 'pascal', 'A', '', NULL, NULL, NULL, NULL, 2001),
(2, 2, 'Unit of power?', 'joule', 'watt', 'volt', 'ohm', 'B', '', NULL, NULL, NULL, NULL, 2002),
(3, 2, 'Unit of pressure?', 'newton', 'joule', 'pascal', 'tesla', 'C', '', NULL, NULL, NULL, NULL, 2003),
(4, 1, 'Unit of frequency?', 'second', 'metre', 'watt', 'hertz', 'D', '', NULL, NULL, NULL, NULL, 2004),
(5, 2, 'Who gave the laws of motion?', 'Newton', 'Einstein', 'Ohm', 'Bohr', 'A', '', NULL, NULL, NULL, NULL, 2005),
(6, 8, 'Who gave E = mc²?', 'Newton', 'Einstein', 'Galileo', 'Faraday', 'B', '', NULL, NULL, NULL, NULL, 2006),
(7, 5, 'Unit of charge?', 'ampere', 'volt', 'coulomb', 'ohm', 'C', '', NULL, NULL, NULL, NULL, 2007),
(8, 5, 'Current is measured with an?', 'voltmeter', 'barometer', 'thermometer', 'ammeter', 'D', '', NULL, NULL, NULL, NULL, 2008),
(9, 5, 'Potential difference is measured with a?', 'voltmeter', 'ammeter', 'hygrometer', 'lactometer', 'A', '', NULL, NULL, NULL, NULL, 2009),
(10, 3, 'Air pressure is measured with a?', 'hygrometer', 'barometer', 'lactometer', 'odometer', 'B', '', NULL, NULL, NULL, NULL, 2010),
(11, 1, 'ध्वनि की चाल सबसे अधिक किसमें होती है?', 'वायु', 'निर्वात', 'स्टील', 'जल', 'C', '', NULL, NULL, NULL, NULL, 2011),
(12, 7, 'Unit of the power of a lens?', 'watt', 'metre', 'joule', 'dioptre', 'D', '', NULL, NULL, NULL, NULL, 2012),
(13, 2, '1 horsepower is about?', '746 W', '1000 W', '100 W', '500 W', 'A', '', NULL, NULL, NULL, NULL, 2013),
(14, 2, 'Dimensions of force?', 'MLT⁻¹', 'MLT⁻²', 'ML²T⁻²', 'LT⁻¹', 'B', '', NULL, NULL, NULL, NULL, 2014),
(15, 7, 'A light year is a unit of?', 'time', 'speed', 'distance', 'brightness', 'C', '', NULL, NULL, NULL, NULL, 2015),
(16, 7, 'A rainbow is due to?', 'reflection only', 'interference', 'polarisation', 'dispersion', 'D', '', NULL, NULL, NULL, NULL, 2016),
(17, 5, 'Unit of resistance?', 'ohm', 'mho', 'volt', 'farad', 'A', '', NULL, NULL, NULL, NULL, 2017),
(18, 5, 'A fuse wire has a ___ melting point.', 'high', 'low', 'fixed 0 °C', 'infinite', 'B', '', NULL, NULL, NULL, NULL, 2018),
(19, 3, 'Absolute zero is?', '0 °C', '−100 °C', '−273.15 °C', '273 °C', 'C', '', NULL, NULL, NULL, NULL, 2019),
(20, 5, 'Unit of capacitance?', 'henry', 'tesla', 'ohm', 'farad', 'D', '', NULL, NULL, NULL, NULL, 2020);

CREATE TABLE practice_notes_subjects (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO practice_notes_subjects VALUES (1, 'यांत्रिकी (Mechanics)'), (2, 'विद्युत (Electricity)');

CREATE TABLE practice_notes_category (id INTEGER PRIMARY KEY, project_id INTEGER, name TEXT);
INSERT INTO practice_notes_category VALUES
(1, 1, 'Kinematics'),
(2, 1, 'Work and Energy'),
(3, 2, 'Current Electricity'),
(4, 2, 'Electrostatics'),
(5, 2, 'Magnetic Effects');

-- Notes (project_id = notes subject, category_id = notes category); category 5 holds a single note.
CREATE TABLE practice_notes_sub_category (id INTEGER PRIMARY KEY, project_id INTEGER, category_id INTEGER, name TEXT, description TEXT);
INSERT INTO practice_notes_sub_category VALUES
(1, 1, 1, 'Distance and Displacement', '<p>Distance is the length of the path. Displacement is the straight line from start to end, with direction.</p>'),
(2, 1, 1, 'Speed and Velocity', '<p>Speed = distance / time. Velocity = displacement / time.</p>'),
(3, 1, 1, 'गति के समीकरण', '<p>v = u + at<br>s = ut + ½at²<br>v² = u² + 2as</p>'),
(4, 1, 2, 'Work', '<p>W = F s cosθ. SI unit: joule.</p>'),
(5, 1, 2, 'Kinetic Energy', '<p>KE = ½mv². It doubles when the mass doubles.</p>'),
(6, 2, 3, 'Ohm''s Law', '<p>V = IR at constant temperature.</p>'),
(7, 2, 3, 'Resistors in Series', '<p>R = R1 + R2 + R3</p>'),
(8, 2, 4, 'Electric Charge', '<p>Charge is quantised: q = ne.</p>'),
(9, 2, 4, 'Coulomb''s Law', '<p>F = k q1 q2 / r²</p>'),
(10, 2, 5, 'Magnetic Field of a Wire', '<p>The right-hand thumb rule gives its direction.</p>');

CREATE TABLE practice_trick_subjects (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO practice_trick_subjects VALUES (1, 'मात्रक एवं विमाएँ (Units)'), (2, 'प्रकाश (Optics)');

CREATE TABLE practice_tricks (id INTEGER PRIMARY KEY, title TEXT, trick TEXT, description TEXT, subject_id INTEGER);
INSERT INTO practice_tricks VALUES
(1, 'Seven SI base units', 'King Mohan Sells Apples, Mangoes, Candles and Kites', 'kilogram, metre, second, ampere, mole, candela, kelvin', 1),
(2, 'Metric prefixes', 'King Henry Died By Drinking Chocolate Milk', 'kilo, hecto, deca, base unit, deci, centi, milli', 1),
(3, 'Dimensions of energy', 'Energy = force × distance', 'MLT⁻² × L = ML²T⁻²', 1),
(4, 'Colours of the spectrum', 'VIBGYOR', 'Violet, Indigo, Blue, Green, Yellow, Orange, Red', 2),
(5, 'Mirror and lens formula', 'Mirror plus, lens minus', '1/f = 1/v + 1/u for a mirror; 1/f = 1/v − 1/u for a lens.', 2);

-- notes_view.php / trick_view.php count views here (kind 'note' or 'trick').
CREATE TABLE view_count (kind TEXT, item_id INTEGER, views INTEGER NOT NULL, PRIMARY KEY (kind, item_id));

-- syllabus.php builds its page from these rows.
CREATE TABLE syllabus (id INTEGER PRIMARY KEY, unit TEXT, topics TEXT);
INSERT INTO syllabus VALUES
(1, 'Unit 1: Units and Measurement', 'SI units, dimensions, errors in measurement'),
(2, 'Unit 2: Kinematics', 'Motion in a line, equations of motion, projectiles'),
(3, 'Unit 3: Laws of Motion', 'Newton''s laws, momentum, friction'),
(4, 'Unit 4: Heat and Thermodynamics', 'Temperature, heat transfer, laws of thermodynamics'),
(5, 'Unit 5: Electricity and Magnetism', 'Ohm''s law, circuits, magnetic effects of current'),
(6, 'Unit 6: Optics', 'Reflection, refraction, lenses, mirrors');

-- Current affairs by month (month_string is what the app sends back).
CREATE TABLE ca_month (id INTEGER PRIMARY KEY, month_name TEXT, month_string TEXT);
INSERT INTO ca_month VALUES (1, 'January 2025', '2025-01'), (2, 'February 2025', '2025-02');
CREATE TABLE ca_question (id INTEGER PRIMARY KEY, month_id INTEGER, question_date TEXT, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, answer TEXT, solution TEXT);
INSERT INTO ca_question VALUES
(1, 1, '2025-01-04', 'Isaac Newton was born on 4 January (new style) of which year?', '1543', '1643', '1743', '1843', 'B', 'Newton was born in 1643.'),
(2, 1, '2025-01-15', 'The unit ''newton'' measures?', 'energy', 'power', 'force', 'pressure', 'C', '1 N = 1 kg m/s²'),
(3, 1, '2025-01-28', 'ISRO is the space agency of?', 'India', 'Japan', 'Israel', 'Italy', 'A', 'Indian Space Research Organisation.'),
(4, 2, '2025-02-11', 'International Day of Women and Girls in Science falls on?', '8 March', '28 February', '22 April', '11 February', 'D', 'It is marked on 11 February.'),
(5, 2, '2025-02-15', 'Galileo Galilei was born on 15 February of?', '1564', '1642', '1600', '1700', 'A', 'He was born in 1564.'),
(6, 2, '2025-02-20', 'C. V. Raman received the Nobel Prize in Physics in?', '1913', '1930', '1921', '1947', 'B', 'In 1930.'),
(7, 2, '2025-02-28', 'National Science Day in India marks the discovery of the?', 'photoelectric effect', 'X-rays', 'Raman effect', 'electron', 'C', 'Raman announced it on 28 February 1928.');

-- Daily questions: day_offset 0 is today, 1 yesterday, and so on (the date is worked out when the server answers).
CREATE TABLE daily_question (id INTEGER PRIMARY KEY, day_offset INTEGER, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, answer TEXT, solution TEXT);
INSERT INTO daily_question VALUES
(1, 0, 'Which colour of light has the longest wavelength?', 'violet', 'red', 'green', 'blue', 'B', 'Red light: about 700 nm.'),
(2, 1, 'Which quantity has the SI unit watt?', 'energy', 'force', 'power', 'work', 'C', '1 W = 1 J/s'),
(3, 2, 'Sound cannot travel through?', 'water', 'air', 'steel', 'vacuum', 'D', 'Sound needs a medium.'),
(4, 3, 'Unit of electric potential?', 'volt', 'ampere', 'ohm', 'watt', 'A', '1 V = 1 J/C'),
(5, 4, 'Which mirror is used as a rear-view mirror?', 'plane', 'concave', 'convex', 'cylindrical', 'C', 'A convex mirror gives a wide view.'),
(6, 5, 'ऊष्मा ऊर्जा का मात्रक?', 'केल्विन', 'जूल', 'वाट', 'न्यूटन', 'B', 'ऊर्जा का SI मात्रक जूल है।'),
(7, 6, 'An echo is due to the ___ of sound.', 'reflection', 'refraction', 'diffraction', 'absorption', 'A', 'Sound bounces back from a wall.');

-- Daily quizzes and their questions (the question ids are what daily_quiz_solution_questions.php takes).
CREATE TABLE daily_quiz (id INTEGER PRIMARY KEY, quiz_name TEXT);
INSERT INTO daily_quiz VALUES (1, 'Daily Quiz: SI Units'), (2, 'दैनिक क्विज़: प्रकाश (Light)');
CREATE TABLE daily_quiz_question (id INTEGER PRIMARY KEY, quiz_id INTEGER, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, answer TEXT, solution TEXT);
INSERT INTO daily_quiz_question VALUES
(1, 1, 'SI unit of length?', 'metre', 'foot', 'inch', 'mile', 'A', 'The metre.'),
(2, 1, 'SI unit of mass?', 'gram', 'kilogram', 'pound', 'tonne', 'B', 'The kilogram.'),
(3, 1, 'SI unit of time?', 'minute', 'hour', 'second', 'day', 'C', 'The second.'),
(4, 1, 'SI unit of energy?', 'watt', 'newton', 'pascal', 'joule', 'D', 'The joule.'),
(5, 1, 'SI unit of luminous intensity?', 'candela', 'lux', 'lumen', 'watt', 'A', 'The candela.'),
(6, 2, 'Light travels fastest in?', 'water', 'glass', 'vacuum', 'diamond', 'C', 'c is largest in vacuum.'),
(7, 2, 'Refractive index of vacuum?', '1', '0', '1.5', 'infinite', 'A', 'n = c / c = 1'),
(8, 2, 'A concave lens is?', 'converging', 'diverging', 'plane', 'opaque', 'B', 'It spreads light out.'),
(9, 2, 'Focal length of a plane mirror?', 'zero', '1 m', 'negative', 'infinite', 'D', 'Its surface is flat.');
