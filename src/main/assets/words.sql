-- The word store: words (B3FAK), answers per day and stage (P29CAG), daily log (P2A37G).
CREATE TABLE B3FAK (I719D INTEGER PRIMARY KEY, W43BD TEXT NOT NULL, P1E7S TEXT DEFAULT '', P12D8S TEXT DEFAULT '',
  SB79D TEXT DEFAULT '', WE76E TEXT DEFAULT '', PBD3E TEXT DEFAULT '', E5B8N TEXT DEFAULT '', P5C3N TEXT DEFAULT '',
  EE98E TEXT DEFAULT '', PEA3E TEXT DEFAULT '', BDACL INTEGER DEFAULT 0, B1844R INTEGER DEFAULT 0,
  B18A8R INTEGER DEFAULT 0, B1BE1E INTEGER DEFAULT 0, B1FFAE INTEGER DEFAULT 0, B1BCBE INTEGER DEFAULT 0,
  T1286E INTEGER DEFAULT 32, WD8CN TEXT DEFAULT '', WD60N TEXT DEFAULT '', WBC5D TEXT DEFAULT '', F2005E TEXT DEFAULT '');
CREATE TABLE P29CAG (LACFE INTEGER, BDACL INTEGER, CBB6T INTEGER DEFAULT 0, W643G INTEGER DEFAULT 0,
  T11FAE INTEGER DEFAULT 0, PRIMARY KEY (LACFE, BDACL));
CREATE TABLE P2A37G (LACFE INTEGER PRIMARY KEY, DueToday INTEGER, DueEarlier INTEGER);
INSERT INTO B3FAK (I719D, W43BD, P1E7S, P12D8S, PBD3E, WBC5D) VALUES
  (1, 'apple', 'a round fruit', 'She eats an apple.', 'apple.png', 'ball|cat|dog|egg|fish|house|moon'),
  (2, 'ball', 'a round toy', 'The ball is blue.', 'ball.png', 'apple|cat|dog|egg|sun|tree|car'),
  (3, 'cat', 'a small pet that says meow', 'The cat sleeps.', 'cat.png', 'apple|ball|dog|fish|house|book|sun'),
  (4, 'dog', 'a pet that barks', 'My dog runs fast.', 'dog.png', 'cat|egg|fish|moon|tree|car|book'),
  (5, 'egg', 'a bird lays it', 'I cook an egg.', 'egg.png', 'apple|ball|dog|house|moon|sun|book'),
  (6, 'fish', 'an animal that swims', 'The fish swims.', 'fish.png', 'cat|dog|egg|house|sun|tree|car'),
  (7, 'house', 'a home to live in', 'Our house is big.', 'house.png', 'apple|ball|fish|moon|tree|car|book'),
  (8, 'moon', 'it shines at night', 'The moon is bright.', 'moon.png|moon2.png', 'ball|cat|egg|house|sun|tree|book'),
  (9, 'sun', 'it shines by day', 'The sun is hot.', 'sun.png', 'apple|dog|fish|moon|tree|car|book'),
  (10, 'tree', 'a tall plant', 'A bird sits in the tree.', 'tree.png|tree2.png', 'apple|ball|cat|egg|house|sun|car'),
  (11, 'car', 'it drives on roads', 'Dad drives the car.', 'car.png', 'ball|dog|fish|moon|tree|book|house'),
  (12, 'book', 'pages to read', 'I read a book.', 'book.png', 'apple|cat|egg|sun|tree|car|moon');
