"""Stand-in for the framework's Python generator support (README, "Stand-ins under stubs/").

PythonGenerator runs a generator as
    python <script> [--overwrite] <document.xml> <output folder> <controller>... [-p NAME=value]...
The controllers say what to generate; files that exist are kept unless --overwrite is given.
"""
import os
import sys
import xml.etree.ElementTree as ET

CPP_TYPES = {'bool': 'bool', 'int32_t': 'int32_t', 'int64_t': 'int64_t', 'double': 'double', 'char': 'char'}


class Run(object):
    def __init__(self, argv=None):
        args = list((argv or sys.argv)[1:])
        self.overwrite = bool(args) and args[0] == '--overwrite'
        if self.overwrite:
            args.pop(0)
        self.doc = ET.parse(args[0]).getroot()
        self.out = args[1]
        self.controllers, self.params = [], {}
        rest = iter(args[2:])
        for arg in rest:
            if arg == '-p':
                key, _, value = next(rest).partition('=')
                self.params[key] = value
            else:
                self.controllers.append(arg)

    def text(self, path, default=''):
        node = self.doc.find(path)
        return node.text.strip() if node is not None and node.text else default

    def write(self, name, text):
        path = os.path.join(self.out, name)
        if self.overwrite or not os.path.exists(path):
            with open(path, 'w') as out:
                out.write(text)
